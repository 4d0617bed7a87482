package com.alratia.occutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Plays the user at the modal dialogs a job opens: on its own thread it waits for each dialog in
 * turn, then chooses a file in the JFileChooser or answers a JOptionPane as its buttons do. What
 * each option pane said (title and message) is kept for the test.
 */
public final class SwingUser extends Thread {
	/** One answer to one dialog; false while the dialog it answers is not showing. */
	public interface Step {
		boolean tryOn(Window w);
	}

	private List<Step> steps;
	private Thread job;
	public final List<String> said = new ArrayList<String>();
	private volatile String failure;

	public SwingUser() {
		setDaemon(true);
	}

	/** Dialog titles for MessageDialog, read by Language from language/LANG_xx_TEST.properties. */
	public static void useTitles() throws java.io.IOException {
		File file = new File("language/LANG_xx_TEST.properties");
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(),
				"ConfirmMessage=请确认\nPromptMessage=提示\nErrorMessage=错误\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		new com.alratia.occutil.io.Language().SetLocaleName("xx_TEST");
	}

	/** Starts answering the dialogs, in order. */
	public SwingUser answer(Step... steps) {
		this.steps = Arrays.asList(steps);
		job = Thread.currentThread();
		start();
		return this;
	}

	/** Waits until every dialog was answered; fails with the step that found no dialog. */
	public List<String> done() throws InterruptedException {
		join(30000);
		if (isAlive() || failure != null) {
			throw new AssertionError(failure != null ? failure : "dialogs still open");
		}
		return said;
	}

	@Override
	public void run() {
		for (int i = 0; i < steps.size(); i++) {
			Window answered = null;
			long end = System.currentTimeMillis() + 20000;
			while (answered == null && System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (waiting(w) && onEdt(steps.get(i), w)) {
						answered = w;
						break;
					}
				}
				pause();
			}
			if (answered == null) {
				failure = "no dialog for step " + (i + 1);
				return;
			}
			while (answered.isShowing() && System.currentTimeMillis() < end) {
				pause();
			}
		}
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * A dialog is answered once the job waits in its modal loop: one hidden before its show reaches
	 * that loop would leave the job waiting for ever, and JOptionPane's reset of its value, on the
	 * COMPONENT_SHOWN queued before it, then comes before the answer.
	 */
	private boolean waiting(Window w) {
		return w instanceof Dialog && w.isShowing()
				&& Arrays.toString(job.getStackTrace()).contains("WaitDispatchSupport.enter");
	}

	private static boolean onEdt(Step step, Window w) {
		AtomicBoolean done = new AtomicBoolean();
		try {
			SwingUtilities.invokeAndWait(() -> done.set(step.tryOn(w)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return done.get();
	}

	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Chooses the file in the chooser and approves it. */
	public static Step choose(File file) {
		return w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser == null) {
				return false;
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return true;
		};
	}

	/** Cancels the chooser. */
	public static Step cancelChooser() {
		return w -> {
			JFileChooser chooser = find(w, JFileChooser.class);
			if (chooser != null) {
				chooser.cancelSelection();
			}
			return chooser != null;
		};
	}

	/** Types into the option pane (when given and pressing OK) and presses the button named by key. */
	public Step press(String buttonKey, String typed) {
		return w -> {
			JOptionPane pane = find(w, JOptionPane.class);
			if (pane == null) {
				return false;
			}
			said.add(((Dialog) w).getTitle() + "|" + pane.getMessage());
			int option = buttonKey.equals("cancel") ? JOptionPane.CANCEL_OPTION
					: buttonKey.equals("no") ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION;
			if (typed != null && option == JOptionPane.OK_OPTION) {
				pane.setInputValue(typed);
			}
			pane.setValue(option);
			return true;
		};
	}

	/** Presses the option pane's button: "ok", "cancel", "yes" or "no". */
	public Step press(String buttonKey) {
		return press(buttonKey, null);
	}
}
