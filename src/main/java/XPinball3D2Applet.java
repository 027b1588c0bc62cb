import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Das Overlay (Applet Klasse): hält die Spiele beider Spieler nebeneinander,
 * zeigt ihren Status und gibt die Tasten an sie weiter.
 */
public class XPinball3D2Applet extends JApplet {
	String level = "level1.xp3";
	String p1status = "", p2status = "";
	GameXPinball3D2 game1, game2;
	JLabel status1 = new JLabel(), status2 = new JLabel();

	private static final long serialVersionUID = 4511904873311224571L;

	public void init() {
		setLayout(new GridLayout(1, 2));
		game1 = new GameXPinball3D2(level, this, false);
		game2 = new GameXPinball3D2(level, this, true);
		add(game1);
		add(game2);
		// der Status steht im Streifen über der Engine jedes Spiels
		status1.setBounds(10, 0, 800, 40);
		game1.add(status1);
		status2.setBounds(10, 0, 800, 40);
		game2.add(status2);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Pfeiltasten negativ, damit sie kein Zeichen treffen;
				// jede Taste geht über das Spiel ihres Spielers an process2
				int key = e.isActionKey() ? -e.getKeyCode() : e.getKeyChar();
				if ("ycsxaqwer".indexOf(key) >= 0) game2.keycode = key;
				else game1.keycode = key;
			}
		});
	}

	public void start() {
		new Timer(100, e -> {
			status1.setText(p1status);
			status2.setText(p2status);
		}).start();
	}

	public void process2(int key) {
		// Spieler 1
		if (key == -KeyEvent.VK_LEFT) game1.right();
		if (key == -KeyEvent.VK_RIGHT) game1.left();
		if (key == -KeyEvent.VK_UP) game1.up();
		if (key == -KeyEvent.VK_DOWN) game1.down();
		if (key == '\n') game1.started = true;
		if (key == 'n') game1.rightaction();
		if (key == 'm') game1.leftaction();
		if (key == '+') game1.dist += 10;
		if (key == '-') game1.dist -= 10;
		// Spieler 2
		if (key == 'y') game2.right();
		if (key == 'c') game2.left();
		if (key == 's') game2.up();
		if (key == 'x') game2.down();
		if (key == 'a') game2.started = true;
		if (key == 'q') game2.rightaction();
		if (key == 'w') game2.leftaction();
		if (key == 'e') game2.dist += 10;
		if (key == 'r') game2.dist -= 10;
	}

	// das Level aus dem Classpath (das mitgelieferte), sonst aus der Datei dieses Namens
	static InputStream getInputStream(String level) throws IOException {
		InputStream in = XPinball3D2Applet.class.getResourceAsStream(level);
		return in != null ? in : new FileInputStream(level);
	}

	// steht für den Applet-Viewer, den es für Java 17 nicht gibt
	public static void main(String[] args) {
		XPinball3D2Applet applet = new XPinball3D2Applet();
		if (args.length > 0) applet.level = args[0];
		JFrame frame = new JFrame("XPinball3D2");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(820, 560);
		applet.init();
		frame.setVisible(true);
		applet.start();
		applet.requestFocus();
	}
}
