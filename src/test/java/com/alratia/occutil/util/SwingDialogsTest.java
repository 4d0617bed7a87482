/*
 * Drives MessageDialog's modal dialogs with a SwingUser thread that answers them as they open, and
 * checks both the values returned and each title and message shown. It then checks where
 * CenterDialog and ScreenManager place windows on the default screen.
 */
package com.alratia.occutil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alratia.occutil.SwingUser;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** On the display: MessageDialog answered as a user would, ScreenManager on the Xvfb screen. */
public class SwingDialogsTest {

	@BeforeClass
	public static void titles() throws Exception {
		SwingUser.useTitles();
	}

	@Test
	public void confirmationsAndInput() throws Exception {
		SwingUser user = new SwingUser();
		// This must run before the first dialog. The ten steps answer the ten calls below in
		// order, and each step waits until this thread blocks in the modal loop.
		user.answer(user.press("ok"), user.press("cancel"), user.press("yes"), user.press("no"), user.press("yes"),
				user.press("no"), user.press("ok", "张三"), user.press("cancel", "x"), user.press("ok"), user.press("ok"));
		assertTrue(MessageDialog.ShowConfirm(null, "替换吗？"));
		assertFalse(MessageDialog.ShowConfirm(null, "替换吗？"));
		assertTrue(MessageDialog.ShowConfirmByYN(null, "继续吗？"));
		assertFalse(MessageDialog.ShowConfirmByYN(null, "继续吗？"));
		// press maps "yes" to OK_OPTION, whose value 0 equals YES_OPTION, and maps "no" to 1.
		assertEquals(0, MessageDialog.ShowConfirmWithYesNoCancel(null, "保存吗？"));
		assertEquals(1, MessageDialog.ShowConfirmWithYesNoCancel(null, "保存吗？"));
		assertEquals("张三", MessageDialog.ShowInputString(null, "姓名", "某"));
		// Cancel ignores the typed text, so no input comes back.
		assertNull(MessageDialog.ShowInputString(null, "姓名", "某"));
		MessageDialog.ShowInformation(null, "完成");
		MessageDialog.ShowError(null, "出错");
		// The input dialog's title comes from Swing, not from the language file.
		String input = UIManager.getString("OptionPane.inputDialogTitle");
		assertEquals(Arrays.asList("请确认|替换吗？", "请确认|替换吗？", "请确认|继续吗？", "请确认|继续吗？", "请确认|保存吗？",
				"请确认|保存吗？", input + "|姓名", input + "|姓名", "提示|完成", "错误|出错"), user.done());
	}

	@Test
	public void windowsPlacedOnTheScreen() throws Exception {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		JDialog dialog = new JDialog();
		dialog.setSize(400, 300);
		MessageDialog.CenterDialog(dialog);
		// On a 1024x768 screen this is (312, 234).
		assertEquals(new Rectangle((screen.width - 400) / 2, (screen.height - 300) / 2, 400, 300), dialog.getBounds());

		JFrame frame = new JFrame();
		frame.setSize(screen.width + 100, 200);
		ScreenManager.setWinMid(frame);
		// A frame that is too wide is expected to shrink to the screen width and be centred only
		// vertically.
		assertEquals(new Rectangle(screen.x, screen.y + (screen.height - 200) / 2, screen.width, 200), frame.getBounds());
		ScreenManager.setWinMax(frame);
		assertEquals(screen, frame.getBounds());
		ScreenManager.setWinMaxWithTaskbar(frame);
		// Insets for a taskbar vary, so only containment is checked.
		assertTrue(screen.contains(frame.getBounds()));
		assertEquals(1, ScreenManager.getGraphicsDevice().size());
		assertNull(ScreenManager.getExpendScreen());
		dialog.dispose();
		frame.dispose();
	}
}
