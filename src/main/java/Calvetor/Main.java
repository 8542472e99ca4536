/*
 * Runs a Bluetooth chat as a MIDlet. startApp picks a canvas class and right soft key code for the
 * platform, measures the text height, creates ScreenEx and loads the splash images, then calls
 * init. init loads settings, picks a sound backend, creates Engine and BTConnection and opens the
 * main menu. After that, control arrives only as callbacks: canvas paint and key events, menu and
 * input confirmations from ScreenEx, and BTConnection events. They share mode, canvasMode (0
 * intro/menu, 1 chat room) and engine, which is replaced on entering a room and set to null on
 * leaving.
 */
package Calvetor;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
	//////////////////////////////////////////////////////////////////////OPTIONS BEGINE
	//Nastaveni verze
	//nastavi progarm na starou verzi mobilu BIN x BUTTON
	boolean BUTTON=false;
	//musi bejt true v nokiach
	final static boolean NOKIA=false;
	//nastavi sound na zavuk v mono .wav
	final static boolean MONO=false;
	//dobrý pri testovaní na telefonu nokio
	final static boolean DEBUG=false;
	//vyskojení texti
	static byte TEXT_HEIGHT;
	final static byte TEXT_OFFSET = 0;
	//tu informačni manu
	final static int COLOR_TEXT_MARKEBLY=0xffffff;
	final static int COLOR_TEXT_UNMARKEBLY=0x1194;
	final static int COLOR_RECT=0xffffff;
	final static int LOADING_WIDTH = 80;
	final static byte LOADING_HEIGHT = 4;
	/**
	 * Display time passed to screen.msg for short notices; other calls here pass 0 or -1 instead.
	 */
	final static int MSG_DELAY = 2000;
//////////////////////////////////////////////////////////////////////OPTIONS END

	public static Main instance;
	/**
	 * Chosen in init: NokiaSound when the Nokia sound API is present, otherwise the base Sound.
	 */
	public Sound sound;

	//hlavni objekty displej canvas engine
	public Display display;
	public Canvas canvas;
	public Engine engine;

	//mobilni gui
	public ScreenEx screen;

	//hlavniv praceme ve stavech. uvnitr screnu je jeden moduk ve kterem je oseckavany klik.
	//např je kursor na msg a stiskmr kilck. scr.mlseckuje a screen nedopusti druhem zpruvu.
	//tato promena rika kterej stav.
	public byte mode;

	//nahodu je hezky
	private static Random rand=new Random();
	/**
	 * Set once in canvasInit and used by canvasDraw to fill the screen and centre the images.
	 */
	public static int ScreenWidth;
	public static int ScreenHeight;


	//screen je volán tlačítkem a tato proměna řek co je jeho pravá softkey
	public byte RightSoftKeyNum;

	//uvodni obrázek ktery behem grafickeho načitaní fico
	public Image iIntro;
	public Image iLogo;

	/**
	 * canvasInit sets loading and logo; buildImages(1) clears logo after one second; init clears
	 * loading, after which canvasDraw draws the screen overlay and every key reaches it.
	 */
	public boolean loading;
	public boolean loaded;
	public boolean logo;
	public byte canvasMode;

	// game logic

	public BTConnection bluetooth;

	public String nickname="noname";

	/**
	 * Order matters: toMenu paints the splash and loads settings, buildImages(1) blocks for about
	 * three seconds of splash, and only then is loading cleared and the main menu shown.
	 */
	public void init() {
		toMenu();

		try {
			// Probing the class first and building NokiaSound by name means a device without the
			// Nokia API only lands in the catch and falls back to Sound.
			Class.forName("com.nokia.mid.sound.Sound");
			sound =(Sound)Class.forName("Calvetor.NokiaSound").newInstance();
		} catch (Exception e) {
			sound=new Sound();
		}

		buildImages(1);

		engine=new Engine(this);

		bluetooth=new BTConnection();

		loading=false;
		loaded=true;
		canvas.repaint();
		screen.menu(Text.MAIN_MENU, 0);

	} // init

	/**
	 * Loads the splash images if they are missing, resets to intro mode and forces a paint before
	 * reading the saved settings.
	 */
	public void toMenu() {
		if (iIntro==null) {
			buildImages(0);
		}
		//nastaveni zakladnich herni hodnot.
		canvasMode=0;
		mode=0;
		canvas.repaint();
		// serviceRepaints blocks until the pending paint has run, so the splash is on screen
		// before the settings load.
		canvas.serviceRepaints();	//NUTNO

		try { Thread.sleep(1); } catch(InterruptedException e) {}
		new SaveLoad(this).lSettings();
	} // toMenu

	// bluetooth

	public void BTConnection_connectionLost() {
		// Tears the room down in the same way as the in-room main menu item, except that no leave
		// message is sent, because the link is already gone.
		screen.msg(Text.CON_LOST, MSG_DELAY);
		bluetooth.closeAllConnections();
		mode=0;
		canvasMode=0;
		engine.lines=null;
		engine.playerNames=null;
		engine.text=null;
		engine.curTimer.cancel();
		engine.curTimer=null;
		engine=null;
		System.gc();
		screen.menu(Text.MAIN_MENU, 0);
	}

	public void BTConnection_serverStarted(boolean error) {
		if (error) {
			screen.msg(Text.ERROR, MSG_DELAY);
		} else {
			// Entering a room always gets a fresh Engine, because leaving a room sets engine to
			// null.
			engine=new Engine(this);
			mode=1;
			canvasMode=1;
			screen.clean();
			engine.addString(Text.YOU_ENTERED);
			canvas.repaint();
		}
	}

	public void BTConnection_searchForDevicesCompleted(boolean error) {
		if (error) {
			screen.msg(Text.ERROR, MSG_DELAY);
		} else {
			String[] deviceNames=bluetooth.getDeviceNames();
			if (deviceNames==null || deviceNames.length==0) {
				screen.msg(Text.NO_DEVICE_FOUND, MSG_DELAY);
			} else {
				// The device list gets an extra Back entry at the end: with 2 devices there are 3
				// items and index 2 means Back, which menuOKPressed page 2 checks.
				String[] menuItems=new String[deviceNames.length+1];
				System.arraycopy(deviceNames, 0, menuItems, 0, deviceNames.length);
				menuItems[menuItems.length-1]=Text.BACK;
				screen.menu(menuItems, 2);
			}
		}
	}

	/**
	 * messageLength acts as a message type: 0 chat text, -1 leave, -2 request for the player list,
	 * -3 the list reply, -4 join with a nickname.
	 */
	public void BTConnection_readed(byte messageLength, BTConnection.Reader source) {
		String readed;

		// Finds the sender's position in bluetooth.reader; if it is not found, the index stays 0.
		int readerIndex=0;
		int readerCount=bluetooth.reader.size();
		for (int x=0;x<readerCount;x++) {
			if (((BTConnection.Reader)bluetooth.reader.elementAt(x)).equals(source)) {
				readerIndex=x;
				break;
			}
		}

		// Text, leave and join messages all carry a UTF string that is shown in the chat and, on
		// the server, relayed using the sender's index.
		if (messageLength==0 | messageLength==-1 | messageLength==-4) {
			try {
				readed=source.is.readUTF();
				if (messageLength==-4) {
					engine.playerNames.addElement(readed);
					// The join line is tagged with Text.JOINED_ROOM, which the sound check below
					// searches for to choose melody 0 instead of melody 1.
					readed="!!!"+readed+Text.JOINED_ROOM;
				}
				if (soundEnabled) {
					if (readed.indexOf(Text.JOINED_ROOM)>-1) {
						sound.playMelody(0, 1);
					} else  {
						sound.playMelody(1, 1);
					}
				}
				if (bluetooth.getServer()) {
					bluetooth.send(0, readed, readerIndex);
				}
			} catch (IOException e) {
				readed="ERROR WHILE READING";
			}
			engine.addString(readed);
		}

		if (messageLength==-1) { //leave
			bluetooth.closeConnection(readerIndex, false);
		}

		// The server discards the request payload and replies with type -3: its own nickname
		// followed by each known name, joined by "~", e.g. "nick~p1~p2".
		if (bluetooth.getServer() && messageLength==-2) { //need update
			try {
				source.is.readUTF();
				String me=nickname;
				int nC=engine.playerNames.size();
				for (int x=0;x<nC;x++) {
					me+="~"+engine.playerNames.elementAt(x);
				}
				bluetooth.sendTo(-3, me, readerIndex);
			} catch(Exception e) {
				readed="ERROR WHILE READING";
			}
		}

		if (messageLength==-3) {
			try {
				// The client replaces its name list with the reply split by screen.wrapText,
				// switches engine to mode 1 and sets screen.msg to false.
				String[] tmp=screen.wrapText(source.is.readUTF());
				engine.playerNames.removeAllElements();
				for (int x=0;x<tmp.length;x++) {
					engine.playerNames.addElement(tmp[x]);
				}
				engine.mode=1;
				screen.msg=false;
			} catch(Exception e) {
				readed="ERROR WHILE READING";
				screen.msg(readed, MSG_DELAY);
			}
		}

		canvas.repaint();
	}

	// MENU & INPUT CALLBACKS

	public void menuOKPressed(int pageIndex, int selectedIndex) {
		// pageIndex tells which menu was confirmed: 0 main menu, 1 in-room menu, 2 device list;
		// pages 0 and 2 are opened here with screen.menu.
		switch (pageIndex) {
			case 0:
				switch(selectedIndex) {
					case 5: //end
						destroyApp(true);
						break;
					case 4: //about
						screen.msg(
							Text.PROGRAMING +
							"~Petr <Coder> Novak~chat-author.example~" +
							"~" + Text.GRAPHICS+"~Nikdo", 0
						);
						break;
					case 3: //help
						screen.msg(Text.HELP_TEXT, 0);
						break;
					case 2: //settings
						screen.input(
							new InputItem[] {
								new InputItem(2, Text.SOUND, soundEnabled),
								new InputItem(0, Text.NICKNAME),
								new InputItem(1, nickname, 15, false),
							}
							, 0
						);
					break;
					case 1: // create room
						try {
							screen.msg("MAX_DEVICES="+bluetooth.localDevice.getProperty("bluetooth.connected.devices.max"), MSG_DELAY);
						} catch (Exception e) {
							screen.msg("error in getProperty", MSG_DELAY);
						}
						screen.msg(Text.STARTING_SERVER, -1);
						bluetooth.startServer();
					break;
					case 0: //enter room
						screen.msg(Text.SEARCHING_FOR_DEVICES, -1);
						bluetooth.searchForDevices();
					break;
				} // switch(selectedIndex)
				break;
			case 1:
				switch(selectedIndex) {
					case 3: //main menu
						// The leave message goes out before closeAllConnections, while the links
						// can still carry it.
						bluetooth.send(-1, "!!!"+nickname+Text.LEAVED_ROOM);
						bluetooth.closeAllConnections();
						bluetooth.stopWaitingForDevices();
						mode=0;
						canvasMode=0;
						engine.lines=null;
						engine.playerNames=null;
						engine.text=null;
						engine.curTimer.cancel();
						engine.curTimer=null;
						engine=null;
						System.gc();
						screen.menu(Text.MAIN_MENU, 0);
						break;
					case 2: //clear messages
						screen.menu=false;
						engine.lines.removeAllElements();
						engine.yPos=0;
						canvas.repaint();
						break;
					case 1: //who is here?
						screen.menu=false;
						// Toggles engine.mode. A server already holds the list and switches at
						// once; a client sends a -2 request, and the -3 reply sets mode 1.
						if (engine.mode==0) {
							if (bluetooth.getServer()) {
								engine.mode=1;
							} else {
								screen.msg(Text.WAIT, -1);
								bluetooth.send(-2, "");
							}
						} else {
							engine.mode=0;
						}
						canvas.repaint();
						break;
					case 0: //back to chat
						screen.menu=false;
						canvas.repaint();
						break;
				} // switch(selectedIndex)
				break;
			case 2: //devices
				// The last item is the Back entry appended in
				// BTConnection_searchForDevicesCompleted.
				if (selectedIndex==screen.menuItems.length-1) {
					screen.menu(Text.MAIN_MENU, 0);
					break;
				}
				screen.msg(Text.CONNECTING_TO_DEVICE, -1);
				// connectToDevice returns -1 on failure. On success, the -4 message sends the
				// nickname so the server adds it to playerNames and announces the join.
				if (bluetooth.connectToDevice(selectedIndex)!=-1) {
					engine=new Engine(this);
					mode=1;
					canvasMode=1;
					screen.clean();
					engine.addString(Text.YOU_ENTERED);
					canvas.repaint();
					bluetooth.send(-4, nickname);
				} else {
					screen.msg(Text.ERROR, MSG_DELAY);
				}
				break;
		} // switch (pageIndex)
	}

	/**
	 * Item indexes follow the settings form built in menuOKPressed: 0 is the sound checkbox, 1 the
	 * label, 2 the nickname field. The values are saved immediately.
	 */
	public void inputOKPressed(int pageIndex, InputItem[] items) {
		switch(pageIndex) {
			case 0:
				soundEnabled=items[0].checked;
				nickname=items[2].value;
				new SaveLoad(this).sSettings();
				break;
		} // switch (pageIndex)
	}

	// CANVAS CALLBACKS

	public void canvasInit(int width, int height) {
		loading=true;
		logo=true;
		loaded=false;
		ScreenWidth=width;
		ScreenHeight=height;
		canvasMode=0;
	} // canvasInit

	/**
	 * Stage 0 loads the two images, and a failed load leaves them null. Any other stage runs the
	 * timed splash on the calling thread: one second of logo, a repaint, then two seconds of
	 * intro.
	 */
	public void buildImages(int stage) {
		if (stage==0) { //loading screen
			try {
				iLogo=Image.createImage("/logo.png");
				iIntro=Image.createImage("/uvod.png");
			} catch (java.io.IOException e) {}
		} else {
			loading=true;
			try {
				Thread.sleep(1000);
				logo=false;
				canvas.repaint();
				Thread.sleep(2000);
			} catch(InterruptedException e) {}
		}
	}

	public void canvasDraw(Graphics g) {

		// Mode 0 draws the white logo or black intro screen; mode 1 draws the chat engine. The
		// screen overlay is drawn on top in both modes.
		switch (canvasMode) {
			case 0: //intro and menu
				if (logo) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, ScreenWidth, ScreenHeight);
					g.drawImage(iLogo, ScreenWidth/2, ScreenHeight/2, g.HCENTER|g.VCENTER);
				} else {
					g.setColor(0,0,0);
					g.fillRect(0, 0, ScreenWidth, ScreenHeight);
					g.drawImage(iIntro, ScreenWidth/2, ScreenHeight/2, g.HCENTER|g.VCENTER);
				}
				if (loading==false) screen.draw(g);
				break;
			case 1:
				engine.draw(g);
				screen.draw(g);
				break;
		}
	}//canvasDraw

	/**
	 * Toggled by the settings form and checked before each melody in BTConnection_readed.
	 */
	public boolean soundEnabled=true;

	public void canvasKeyPressed(int k) {
		// While loading only the soft keys -6 and -7 get through.
		if (loading && (k!=-6 & k!=-7)) return;
		screen.keyPressed(k, canvasMode);
	} //canvasKeyPressed

	public void canvasKeyReleased(int arg0) {
	}

	// OTHER

	static int randomInt() {
		return Math.abs(rand.nextInt());
	}

	/**
	 * Text and the display come first; ScreenEx needs TEXT_HEIGHT and the canvas, and init needs
	 * the canvas to be current so that its splash paints are shown.
	 */
	protected void startApp() {

		Text.init(getClass());
		display=Display.getDisplay(this);
		instance=this;

		String platform;
		boolean left=false;

		//inicializase canvasu a vlastnosti poteba fulscreena ci ne
		try {
			Class.forName("com.nokia.mid.ui.FullCanvas");
			// Created by name so that devices without the Nokia full-screen class fall back to
			// GameCanvas.
			canvas=(Canvas)Class.forName("Calvetor.GameFullCanvas").newInstance();
		} catch (Exception e) {
			canvas=new GameCanvas();
		}

		//nastaveni softkey
		RightSoftKeyNum=-7;

		//fix zaj mobilu palka kde není ekran
		platform=System.getProperty("microedition.platform");
		if (platform!=null) {
			// These platform strings use -4 as the right soft key; devices with the Motorola
			// classes use -100; all others keep -7.
			left=(platform.compareTo("M50")==0);
			left|=(platform.compareTo("MT50")==0);
			left|=(platform.compareTo("C55")==0);
			left|=(platform.compareTo("M55")==0);
			left|=(platform.compareTo("S55")==0);
			left|=(platform.compareTo("SL55")==0);
			left|=(platform.compareTo("SL45i")==0);
		}
		if (left) {
			RightSoftKeyNum=-4;
		} else {
			try {
				Class.forName("com.motorola.lwt.Button");
				RightSoftKeyNum=-100;
			} catch (Exception e1) {
				try {
					Class.forName("com.motorola.io.NetworkNativeEvent");
					RightSoftKeyNum=-100;
				} catch (Exception e2) {}
			}
		}

		//nacteni objektu inicializace grafiky
		Main.TEXT_HEIGHT=(byte)(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight()+2);
		screen=new ScreenEx(this);
		buildImages(0);

		display.setCurrent(canvas);
		init();
	}

	protected void pauseApp() {

	}

	protected void destroyApp(boolean arg0) {
		// Announces leaving before closing the links, as the in-room menu does.
		bluetooth.send(-1, "!!!"+nickname+Text.LEAVED_ROOM);
		bluetooth.closeAllConnections();

		display.setCurrent(null);
		notifyDestroyed();
	}
}
