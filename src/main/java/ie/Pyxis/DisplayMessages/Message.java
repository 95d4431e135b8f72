package ie.Pyxis.DisplayMessages;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The program's own message box: modal warning and error dialogs over the frame it was given, or
 * with no parent when that frame is null.
 */
public class Message {

	private JFrame appMainWindow;

	public Message() {
	}

	public Message(JFrame appMainWindow) {
		this.appMainWindow = appMainWindow;
	}

	public void setAppMainWindow(JFrame appMainWindow) {
		this.appMainWindow = appMainWindow;
	}

	public void showWarningMessage(String message, String title) {
		JOptionPane.showMessageDialog(appMainWindow, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public void showErrorMessage(String message, String title) {
		JOptionPane.showMessageDialog(appMainWindow, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
