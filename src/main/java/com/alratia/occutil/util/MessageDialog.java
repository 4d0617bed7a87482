package com.alratia.occutil.util;

import com.alratia.occutil.io.Language;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Message dialog tool class, dialog prompt boxes to display messages
 */
public class MessageDialog {
    /**
     * Instance field; the static methods below call Language statically.
     */
    Language language = new Language();

    
    /**
     * Default function, move window to center location of the screen
     * @param dialog : The dialog want to show
     */
    public static void CenterDialog(JDialog dialog)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = dialog.getSize();
        // An oversized dialog is clamped so the computed position never goes negative. Only the
        // position uses the clamped size. Example: a 1920x1080 screen and a 600x400 dialog give
        // (660, 340).
        if (dialogSize.height > screenSize.height)
            dialogSize.height = screenSize.height;
        if (dialogSize.width > screenSize.width)
            dialogSize.width = screenSize.width;
        dialog.setLocation((screenSize.width - dialogSize.width) / 2,
            (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * 
     * @param component       : Parent window in the program
     * @param strMsg          : error message needed to deal with
     */
    public static void ShowError(Component component, String strMsg)
    {
        // The title text is looked up through Language by key.
        JOptionPane.showMessageDialog(component, strMsg, Language.srcStr("ErrorMessage"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     *
     * @param component       : Parent window in the program
     * @param strMsg          : message to show
     */
    public static void ShowInformation(Component component, String strMsg)
    {
        JOptionPane.showMessageDialog(component, strMsg, Language.srcStr("PromptMessage"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * 
     * @param component : Parent window in the program
     * @param strMsg    : message to confirm
     * @return boolean   Confirm?
     */
    public static boolean ShowConfirm(Component component, String strMsg)
    {
        int nResult = JOptionPane.showConfirmDialog(component, strMsg, Language.srcStr("ConfirmMessage"), JOptionPane.OK_CANCEL_OPTION);
        // The OK button returns OK_OPTION, which equals YES_OPTION (0). Cancel or closing the
        // window gives false.
        return nResult == JOptionPane.YES_OPTION;
    }

    /**
     *
     * @return boolean   Confirm?
     */
    public static boolean ShowConfirmByYN(Component component, String strMsg) {
        // Closing the window (CLOSED_OPTION) counts as "no".
        int nResult = JOptionPane.showConfirmDialog(component, strMsg, Language.srcStr("ConfirmMessage"), JOptionPane.YES_NO_OPTION);
        return nResult == JOptionPane.YES_OPTION;
    }

    /**
     * 
     * @param component : Parent window in the program
     * @param strMsg    : message to confirm
     * @return int   0 : yes; 1 : no
     */
    public static int ShowConfirmWithYesNoCancel(Component component, String strMsg)
    {         
        // Only Yes and No buttons are shown. The result is 0 for yes, 1 for no and -1 when the
        // window is closed.
        int nResult = JOptionPane.showConfirmDialog(component, strMsg, Language.srcStr("ConfirmMessage"), JOptionPane.YES_NO_OPTION);
		return nResult;
    }
    /**
     * 
     * @param component       : Parent window in the program
     * @param strMsg          : prompt message
     */
    public static String ShowInputString(Component component, String strMsg, String Value)
    {
        // Value is the initial text. Returns null when the user cancels.
        String inputValue =JOptionPane.showInputDialog(component, strMsg, Value);
        return inputValue;
    }

}
