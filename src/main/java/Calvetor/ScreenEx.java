/*
 * Draws and drives three overlays on the MIDP canvas: a scrolling menu, a wrapped message box, and
 * a form of input items followed by OK and Cancel rows. All state sits in static fields, and the
 * flags menu, msg and input decide what draw paints and where keyPressed routes each key. The
 * showers menu, msg and input fill the items, measure widths and ask for a repaint. The key
 * handlers then move the highlighted index and the scroll position, and report choices back
 * through Main.menuOKPressed or Main.inputOKPressed. Text items are typed by multi-tap: pressing
 * the same key again within one second replaces the last character with the next one on that key.
 */
package Calvetor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps its overlay state in static fields, so every instance shares one menu, one message and one
 * form; the constructor only stores the midlet and computes ScreenSize.
 */
public class ScreenEx {

  /**
   * Gives access to the canvas for repaints and game actions, to the engine for unhandled keys, to
   * the right soft key number and to the OK callbacks.
   */
  private Main midlet;

  /** only one screen can be displayed */
  static boolean menu;
  /**
   * Set by msg() and cleared by keyMsg, by a message timeout and by clean(); draw paints it only
   * when menu is false.
   */
  static boolean msg;
  static boolean input;

  // menu
  static byte menuIndex;
  /**
   * Index of the first visible menu row; keyMenu keeps menuIndex within menuPos to menuPos +
   * ScreenSize - 1.
   */
  static byte menuPos;
  /**
   * Handed back unchanged to menuOKPressed, so Main can tell which menu the chosen index belongs
   * to.
   */
  static byte menuMode;
  // msg
  static byte msgPos;
  /**
   * Width in pixels of the widest menu item in the small bold font, plus 5 px of padding.
   */
  static int menuWidth;
  /**
   * Copy of the timeOut given to msg(). keyPressed sends keys to the message only while this is 0,
   * so positive or negative values leave the message unable to close by key.
   */
  static int msgTimeOut;
  /**
   * Width in pixels of the widest wrapped line in the small plain font, plus 5 px.
   */
  static int msgWidth;

  // input
  static byte inputIndex;
  /**
   * Handed back unchanged to inputOKPressed together with the items.
   */
  static byte inputMode;
  /**
   * Index of the first visible form row, counted over the items followed by the OK and Cancel
   * rows.
   */
  static byte inputPos;
  /**
   * Time in milliseconds of the last multi-tap press; set to 0 when writing starts so that the
   * first press always appends a new character.
   */
  static long inputTimer;
  /**
   * True while the selected text item (type 1) takes characters; any key outside 0-9, * and # ends
   * it.
   */
  static boolean inputWriting;

  /** lines at screen */
  static byte ScreenSize;

  /**
   * inputIndex runs from 0 to inputItems.length + 1, where the value length marks the OK row and
   * length + 1 marks the Cancel row.
   */
  static InputItem[] inputItems;
  static String[] menuItems;
  static String[] msgItems;

  // input keymaps

  final static char[][] KEYMAPS = new char[][] {
    //* .,?!-()@/:
    { '.', ',', '?', '!', '-', '(', ')', '@', '/', ':'},
    //0  .,
    { (char) 0x0020, '0', '.', ','},
    //1 .,?!1@-_+():;&/%*#+<=>"$
    { '.', ',', '?', '!', '1', '@', '-', '_', '+', '(', ')', ':', ';', '&', '/',
            '%', '*', '#', '+', '<', '=', '>', '"', '$'},
    //2abc
    { 'a', 'b', 'c', '2'},
    //3def
    { 'd', 'e', 'f', '3'},
    //4ghi
    { 'g', 'h', 'i', '4'},
    //5jkl
    { 'j', 'k', 'l', '5'},
    //6mno
    { 'm', 'n', 'o', '6'},
    //7pqrs
    { 'p', 'q', 'r', 's', '7'},
    //8tuv
    { 't', 'u', 'v', '8'},
    //9wxyz
    { 'w', 'x', 'y', 'z', '9'}
  };

  // numeric keymaps
  final static char[][] KEYMAPS_NUMERIC = new char[][] {
    //*
    {'0'},
    //0
    {'0'},
    //1
    {'1'},
    //2
    {'2'},
    //3
    {'3'},
    //4
    {'4'},
    //5
    {'5'},
    //6
    {'6'},
    //7
    {'7'},
    //8
    {'8'},
    //9
    {'9'}
  };

  //-----------------------------------------------------------------------------------------------

  /**
   * Construktor.
   * @param midlet
   */
  public ScreenEx(Main midlet) {
    // Computes ScreenSize as the largest l with l * TEXT_HEIGHT + 2 <= ScreenHeight. With height
    // 100 and TEXT_HEIGHT 12, the loop stops at l = 9 with j = 110; since 110 > 100 the result is
    // 8.
    this.midlet = midlet;

    // count maximum screen lines
    byte l = 0;
    int j = 0;
    while (j < Main.ScreenHeight) {
      l++;
      j = (l * Main.TEXT_HEIGHT) + 2;
    }
    ScreenSize = l;
    if (j > Main.ScreenHeight) {
      ScreenSize--;
    }
  }

  /**
   * pressed key
   * @param keyCode key code
   * @param canvasMode canvas mode, 0 or 1
   */
  public void keyPressed(int keyCode, int canvasMode) {

    switch (canvasMode) {
      case 0:
        // INPUT KEY
        if (input) {
          keyInput(keyCode, 0);
        } // MESSAGE KEY
        else if (msg && msgTimeOut == 0) {
          keyMsg(keyCode, 0);
        } // MENU KEY
        else if (menu) {
          keyMenu(keyCode, 0);
        }
        break;
      case 1:
        // INPUT KEY
        if (input) {
          // The input form receives mode 0 for both canvas modes.
          keyInput(keyCode, 0);
        } // MESSAGE KEY
        else if (msg && msgTimeOut == 0) {
          // Mode 1 makes closing the message leave the menu off instead of reopening it.
          keyMsg(keyCode, 1);
        } // CANVAS SOFT KEY (-100: any negative key code counts)
        else if (((keyCode == midlet.RightSoftKeyNum) | ((midlet.RightSoftKeyNum == -100) & (keyCode < 0))) && !menu) {
          // The four-entry soft-key menu differs only in its second entry, chosen by the engine
          // mode; it is shown with menuMode 1.
          if (midlet.engine.mode == 0) {
            menu(new String[] {
              Text.BACK,
              Text.SEZNAM_LIDI_V_MISTNOSTI,
              Text.SMAZAT_OKNO,
              Text.QUIT}, 1);
          } else {
            menu(new String[] {
              Text.BACK,
              Text.CHATOVACI_OKNO,
              Text.SMAZAT_OKNO,
              Text.QUIT}, 1);
          }
        } // MENU KEYS
        else if (menu) {
          keyMenu(keyCode, 1);
        } else {
          // Keys not taken by any overlay go to the engine in canvas mode 1 only; in mode 0 they
          // are dropped.
          midlet.engine.keyPressed(keyCode);
        }
        break;
    }
  }

  /**
   * draw
   */
  public void draw(Graphics g) {
    // Paints only one overlay, in priority order. msg() does not clear input, so a message shown
    // over a form hides the form until the message closes.
    if (menu) {
      drawMenu(g);
    } else if (msg) {
      drawMsg(g);
    } else if (input) {
      drawInput(g);
    }
  }

  /**
   * Hides all overlays and drops the item arrays so they can be collected; the state is static, so
   * this affects every instance.
   */
  public void clean(){
    menu = false;
    input = false;
    msg = false;
    menuItems = null;
    inputItems = null;
    msgItems = null;
    System.gc();
  }
  // -----------------------------------------------------------------------------------------
  // SHOWERS
  // -----------------------------------------------------------------------------------------

  /** displays menu */
  public void menu(String[] menuItems, int menuMode) {
    // Sets menu without clearing msg or input. draw gives the menu priority anyway, but keyPressed
    // still checks input and msg first.
    Font smallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    menu = true;
    menuIndex = 0;
    ScreenEx.menuMode = (byte) menuMode;
    // Writes the static field through this; the highlight and scroll position start again at the
    // first item.
    this.menuItems = menuItems;
    menuPos = 0;
    menuWidth = 0;
    for (int i = 0; i < this.menuItems.length; i++) {
      if (smallBold.stringWidth(this.menuItems[i]) > menuWidth) {
        menuWidth = smallBold.stringWidth(this.menuItems[i]);
      }
    }
    menuWidth += 5;
    midlet.canvas.repaint();
  }

  /**
   * retrieves input data from user, OK and Cancel follow the items
   * @param inputItems items of the form
   * @param inputMode mode passed back when OK is pressed
   */
  public void input(InputItem[] inputItems, int inputMode) {
    menu = false;
    msg = false;
    input = true;
    ScreenEx.inputMode = (byte) inputMode;
    this.inputItems = inputItems;
    inputWriting = false;
    inputPos = 0;
    inputIndex = 0;
    // Skips leading label items (type 0), which can never be selected. If every item is a label,
    // the index ends on the OK row.
    while (inputIndex < this.inputItems.length && this.inputItems[inputIndex].type == 0) {
      inputIndex++;
    }
    midlet.canvas.repaint();
  }

  /**
   * display message
   * @param msg text, '~' breaks the line
   * @param timeOut display time in milliseconds; 0 waits for a key; below -1 keys are blocked
   *                and the message stays after the delay
   */
  public void msg(String msg, int timeOut) {
    // A null text leaves every flag and field untouched.
    if (msg == null) {
      return;
    }
    menu = false;
    ScreenEx.msg = true;
    msgTimeOut = timeOut;
    msgItems = wrapText(msg);
    // A timeout below -1 is turned positive for the sleep, while msgTimeOut keeps the negative
    // value. Keys stay blocked during the wait, and the branch at the end then sets msgTimeOut to
    // 0 so the message stays up and accepts keys. With -1 nothing sleeps and msgTimeOut stays -1.
    if (timeOut < -1) {
      timeOut *= -1;
    }
    Font smallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    msgPos = 0;
    msgWidth = 0;
    for (int i = 0; i < msgItems.length; i++) {
      if (smallPlain.stringWidth(msgItems[i]) > msgWidth) {
        msgWidth = smallPlain.stringWidth(msgItems[i]);
      }
    }
    msgWidth += 5;
    midlet.canvas.repaint();
    // msg() blocks its caller, so the message is painted now, before the thread sleeps.
    midlet.canvas.serviceRepaints();
    // wait a little bit
    try {
      Thread.sleep(1L);
    } catch (InterruptedException ex) {
    }
    if (timeOut > 0) { // display for the time only
      try {
        // The calling thread itself sleeps for the whole timeout.
        Thread.sleep(timeOut);
      } // sleep for specified period
      catch (InterruptedException ex) {
      }
      // A later msg() call from another thread may have reset msgTimeOut to 0 or less; only a
      // still-positive value closes the message here.
      if (msgTimeOut > 0) {
        // switch to menu, if not yet repained from another thread
        ScreenEx.msg = false;
        msgItems = null;
        System.gc();
        // Canvas mode 0 returns to the menu. Mode 2 returns to the menu and also drops the input
        // form. In any other mode the message just disappears.
        if (midlet.canvasMode == 0) {
          menu = true;
        } else if (midlet.canvasMode == 2) {
          menu = true;
          input = false;
          inputItems = null;
        }
        midlet.canvas.repaint();
      } else {
        msgTimeOut = 0;
      }
    }

    System.gc();
  }

  /**
   * Splits text into lines no wider than ScreenWidth - 6 in the small plain font. A space or '~'
   * ends a word, and '~' also forces a line break; each finished word is added with a trailing
   * space. With a wide screen, "ab~c" gives "ab " and "c". Empty text gives one empty line.
   */
  public static String[] wrapText(String text) {

    Font smallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // parse input text
    Vector wrapLines = new Vector();

    String line = new String();
    String word = new String();
    char[] raw = text.toCharArray();
    for (int i = 0; i < raw.length; i++) {
      if (raw[i] != ' ' && raw[i] != '~') {
        // Tests the word before raw[i] is added. A word too wide for the screen is cut here: the
        // current line and the partial word are pushed, and the character starts a new word.
        if (smallPlain.stringWidth(word + "  ") > Main.ScreenWidth - 6) {
          // word too long, push line and word to lines
          if (line.length() > 0) {
            wrapLines.addElement(line);
          }
          wrapLines.addElement(word);
          line = new String();
          word = (new String()) + raw[i];
        } else {
       /*
        *  add character to word ...
        */
          word = word + raw[i];
        }
      } else {
        /*
         *  add new word to line ...
         */
        if (smallPlain.stringWidth(line + word + "  ") <= Main.ScreenWidth - 6) {
          // ... and also add space
          line = line + (word + ' ');
          word = new String();
        } else {
          // push line to lines, create new line from word and space
          wrapLines.addElement(line);
          line = (new String()) + (word + ' ');
          word = new String();
        }
        // Pushes the line even when it is empty, so "~~" yields a blank line.
        if (raw[i] == '~') {
          // line break: push line to lines
          wrapLines.addElement(line);
          line = new String();
        }
      }
    }

    // The final word joins the last line when it fits; otherwise both are pushed as separate
    // lines.
    if (smallPlain.stringWidth(line + word + "  ") < Main.ScreenWidth - 6) {
      wrapLines.addElement(line + word);
    } else {
      wrapLines.addElement(line);
      wrapLines.addElement(word);
    }

    String[] retVal = new String[wrapLines.size()];
    wrapLines.copyInto(retVal);
    return retVal;
  }

  /** draws rectangle with cropped vertices */
  public void drawRect(Graphics g, int x, int y, int width, int height) {
    // Fills a black rectangle with corners rounded by 6 px, then outlines it in COLOR_RECT.
    g.setColor(0, 0, 0);
    g.fillRoundRect(x, y, width, height, 6, 6);
    g.setColor(Main.COLOR_RECT);
    g.drawRoundRect(x, y, width, height, 6, 6);
  }

  /** draws input */
  public void drawInput(Graphics g) {
    // Draws the form as a centred box. Its width is the widest item value (plus TEXT_HEIGHT - 1
    // for the box of types 2 and 3), at least the Cancel label, plus 5 px, capped at the screen
    // width.
    Font smallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    g.setFont(smallBold);
    int strWidth = 0;
    int w = 0;
    for (int i = 0; i < inputItems.length; i++) {
      w = smallBold.stringWidth(inputItems[i].value);
      if (inputItems[i].type == 2 | inputItems[i].type == 3) {
        w += Main.TEXT_HEIGHT - 1;
      }
      if (w > strWidth) {
        strWidth = w;
      }
    }
    if (smallBold.stringWidth(Text.CANCEL) > strWidth) {
      strWidth = smallBold.stringWidth(Text.CANCEL);
    }
    strWidth += 5;
    if (strWidth > Main.ScreenWidth) {
      strWidth = Main.ScreenWidth;
    }
    // i is one past the last visible item; the OK and Cancel rows are drawn separately below.
    int i = inputPos + ScreenSize;
    if (i > inputItems.length) {
      i = inputItems.length;
    }
    // size counts the visible rows including OK and Cancel: with 3 items and ScreenSize 8 it is 5,
    // so h = 5 * TEXT_HEIGHT + 2.
    int size = ScreenSize;
    if (ScreenSize > inputItems.length + 2) {
      size = inputItems.length + 2;
    }
    int h = size * Main.TEXT_HEIGHT;
    h += 2;
    int a = Main.ScreenWidth / 2 - strWidth / 2;
    drawRect(g, a,
            Main.ScreenHeight / 2 - h / 2,
            strWidth, h);
    for (int j = inputPos; j < i; j++) {

    /*
     *  paint checkboxes or write rectangle if input is for writing
     */
      if (inputItems[j].type == 1) {
        g.setColor(0xffffff);
        // Type 1 is a text field, outlined across the full row.
        g.drawRect(Main.ScreenWidth / 2 - strWidth / 2 + 2,
                Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT),
                strWidth - 4, Main.TEXT_HEIGHT - 2);
      } else if (inputItems[j].type == 2) {
        g.setColor(0xffffff);
        g.drawRect(Main.ScreenWidth / 2 - strWidth / 2 + 2,
                Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT),
                Main.TEXT_HEIGHT - 3, Main.TEXT_HEIGHT - 3);
        if (inputItems[j].checked) {
          // A checked type 2 checkbox gets an X drawn by two diagonals across its square.
          g.drawLine(Main.ScreenWidth / 2 - strWidth / 2 + 2,
                  Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT),
                  Main.ScreenWidth / 2 - strWidth / 2 + 2 + Main.TEXT_HEIGHT - 3,
                  Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT) + Main.TEXT_HEIGHT - 3);
          g.drawLine(Main.ScreenWidth / 2 - strWidth / 2 + 2 + Main.TEXT_HEIGHT - 3, Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT),
                  Main.ScreenWidth / 2 - strWidth / 2 + 2, Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT) + Main.TEXT_HEIGHT - 3);
        }
      } else if (inputItems[j].type == 3) {
        int x = Main.ScreenWidth / 2 - strWidth / 2 + 2;
        int y = Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT);
        int widthHeight = Main.TEXT_HEIGHT - 3;
        if (inputItems[j].checked) {
          g.setColor(0x001194);
          // A start angle of 360 with an arc of 360 gives a full circle, so a checked type 3 radio
          // button is a filled dot.
          g.fillArc(x, y, widthHeight, Main.TEXT_HEIGHT - 3,
                  360, 360);
        }
        g.setColor(0xffffff);
        g.drawArc(x, y, widthHeight, Main.TEXT_HEIGHT - 3,
                360, 360);

      }

      /*
       *  if it is index, write inversed string
       */
      if (j == inputIndex) {
        // The selected row is a blue bar with white text, inverted to a white bar with blue text
        // while writing. For types 2 and 3 the bar starts right of the box.
        if (inputWriting) {
          g.setColor(0xffffff);
        } else {
          g.setColor(0x001194);
        }
        if (inputItems[j].type == 2 | inputItems[j].type == 3) {
          g.fillRect(Main.ScreenWidth / 2 - strWidth / 2 + 3 + Main.TEXT_HEIGHT - 1,
                  Main.ScreenHeight / 2 - h / 2 + 3 + ((j - inputPos) * Main.TEXT_HEIGHT),
                  strWidth - 5 - (Main.TEXT_HEIGHT - 1), Main.TEXT_HEIGHT - 3);
        } else {
          g.fillRect(Main.ScreenWidth / 2 - strWidth / 2 + 3,
                  Main.ScreenHeight / 2 - h / 2 + 3 + ((j - inputPos) * Main.TEXT_HEIGHT),
                  strWidth - 5, Main.TEXT_HEIGHT - 3);
        }
        if (inputWriting) {
          g.setColor(0x001194);
        } else {
          g.setColor(0xffffff);
        }
      } else {
        // Unselected labels (type 0) are white; selectable items are blue.
        if (inputItems[j].type == 0) {
          g.setColor(0xffffff);
        } else {
          g.setColor(0x001194);
        }
      }
      int leftEnder = 0;
      if (inputItems[j].type == 1) {
        leftEnder = 1;
      } else if (inputItems[j].type == 2 | inputItems[j].type == 3) {
        leftEnder = Main.TEXT_HEIGHT - 1;
      }
      String t = inputItems[j].value;
      if (inputItems[j].type == 1) {
        // Cuts characters from the front of a text field value until it fits within ScreenWidth -
        // 8, so the most recently typed end stays visible.
        while (smallBold.stringWidth(t) > Main.ScreenWidth - (3 + leftEnder) * 2) {
          t = t.substring(1, t.length());
        }
      }
      g.drawString(t,
              Main.ScreenWidth / 2 - strWidth / 2 + 3 + leftEnder,
              Main.ScreenHeight / 2 - h / 2 + 2 + ((j - inputPos) * Main.TEXT_HEIGHT) + Main.TEXT_OFFSET,
              Graphics.TOP | Graphics.LEFT);
    }
    /*
     *  paint ok & cancel
     */
    for (int j = 0; j < 2; j++) {
      // OK (j = 0) and Cancel (j = 1) are drawn only when their row falls inside the visible
      // window.
      if (inputItems.length + j < inputPos + size) {
        if (inputItems.length + j == inputIndex) {
          g.setColor(0x001194);
          g.fillRect(Main.ScreenWidth / 2 - strWidth / 2 + 1,
                  Main.ScreenHeight / 2 - h / 2 + 1 + ((inputItems.length + j - inputPos) * Main.TEXT_HEIGHT),
                  strWidth - 1, Main.TEXT_HEIGHT + 1);
          g.setColor(0xffffff);
          g.setFont(smallBold);
        } else {
          g.setColor(0x001194);
          g.setFont(smallBold);
        }
        String t = Text.OK;
        if (j == 1) {
          t = Text.CANCEL;
        }
        g.drawString(t,
                Main.ScreenWidth / 2 - strWidth / 2 + 3,
                Main.ScreenHeight / 2 - h / 2 + 2 + ((inputItems.length + j - inputPos) * Main.TEXT_HEIGHT) + Main.TEXT_OFFSET,
                Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /** display message */
  public void drawMsg(Graphics g) {
    Font smallPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    g.setFont(smallPlain);
    // Shows min(ScreenSize, line count) lines from msgPos onward; msgItems must not be null here.
    int a = msgWidth;
    int b = ScreenSize;
    if (ScreenSize > msgItems.length) {
      b = msgItems.length;
    }
    int h = b * Main.TEXT_HEIGHT;
    h += 2;
    int c = Main.ScreenWidth / 2 - a / 2;
    drawRect(g, c,
            Main.ScreenHeight / 2 - h / 2,
            a, h);
    g.setColor(0xffffff);
    String t;
    for (int i = msgPos; i < msgPos + b; i++) {
      t = msgItems[i];
      g.drawString(t,
              Main.ScreenWidth / 2 - a / 2 + 3,
              Main.ScreenHeight / 2 - h / 2 + 3 + ((i - msgPos) * Main.TEXT_HEIGHT) + Main.TEXT_OFFSET,
              Graphics.TOP | Graphics.LEFT);
    }

  }

  /** display menu */
  public void drawMenu(Graphics g) {
    // Highlights the row at menuIndex as a white bar with blue text; all text is centred
    // horizontally.
    Font smallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    g.setFont(smallBold);
    int a = menuWidth;
    int b = ScreenSize;
    if (ScreenSize > menuItems.length) {
      b = menuItems.length;
    }
    int h = b * Main.TEXT_HEIGHT;
    h += 2;
    int c = Main.ScreenWidth / 2 - a / 2;
    drawRect(g, c,
            Main.ScreenHeight / 2 - h / 2,
            a, h);
    String t;
    for (int i = menuPos; i < menuPos + b; i++) {
      if (i == menuIndex) {
        g.setColor(0xffffff);
        g.fillRect(Main.ScreenWidth / 2 - a / 2 + 1,
                Main.ScreenHeight / 2 - h / 2 + 1 + ((i - menuPos) * Main.TEXT_HEIGHT),
                a - 1, Main.TEXT_HEIGHT + 1);
        g.setColor(0x001194);
        t = menuItems[i];
      } else {
        g.setColor(0xffffff);
        t = menuItems[i];
      }
      g.drawString(t,
              Main.ScreenWidth / 2 + 1,
              Main.ScreenHeight / 2 - h / 2 + 3 + ((i - menuPos) * Main.TEXT_HEIGHT) + Main.TEXT_OFFSET,
              Graphics.TOP | Graphics.HCENTER);

    }
  }

  /**
   *  support input method
   * @param keyCode key
   * @param mode
   */
  public void keyInput(int keyCode, int mode) {

    // While writing, only keys 0-9, * and # edit the value; any other key only ends writing and
    // does nothing else.
    if (inputWriting) {
      // when writing
      if (keyCode == Canvas.KEY_STAR | (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)) {
        // KEY "*" & KEY from _0_ to _9
        if (inputItems[inputIndex].value.length() < inputItems[inputIndex].maxSize) {
          char[][] k = null;
          if (inputItems[inputIndex].numeric) {
            k = KEYMAPS_NUMERIC;
          } else {
            k = KEYMAPS;
          }
          // Maps the key to its keymap row: KEY_NUM0 (48) gives row 1 and KEY_NUM9 (57) row 10,
          // while KEY_STAR (42) gives -5 + 5 = 0.
          int a = keyCode - 47;
          if (keyCode == Canvas.KEY_STAR) {
            a += 5;
          }
          int j;
          StringBuffer s = new StringBuffer(inputItems[inputIndex].value);
          j = 0;

          // Looks for the last typed character in this key's row. Numeric items skip the search
          // and always append.
          while (!inputItems[inputIndex].numeric && j < k[a].length && s.length() > 0) {

            if (k[a][j] == s.charAt(s.length() - 1)) {
              break;
            }
            j++;
          }
          // Within one second of the last press on the same key, the last character moves to the
          // next one in the row. Pressing 2 four times on an empty value gives a, b, c, 2; a fifth
          // press keeps 2 and only refreshes the timer.
          if (!inputItems[inputIndex].numeric && System.currentTimeMillis() - inputTimer < 1000 && s.length() > 0 && j < k[a].length && k[a][j] == s.charAt(s.length() - 1)) {
            if (j + 1 < k[a].length) {
              s.delete(s.length() - 1, s.length());
              s.append(k[a][j + 1]);
            }
            inputTimer = System.currentTimeMillis();
          } else {
            // Otherwise the first character of the row is appended: space for 0, '.' for 1 and *,
            // and the digit itself for numeric items.
            s.append(k[a][0]);
            inputTimer = System.currentTimeMillis();
          }
          inputItems[inputIndex].value = s.toString();
        }
      } else if (keyCode == Canvas.KEY_POUND) {
        // KEY "#" deletes last character
        if (inputItems[inputIndex].value.length() > 0) {
          StringBuffer s = new StringBuffer(inputItems[inputIndex].value);
          s.delete(s.length() - 1, s.length());
          inputItems[inputIndex].value = s.toString();
        }
      } else {
        // any other key ends writing
        inputWriting = false;
      }
    } else {
      switch (midlet.canvas.getGameAction(keyCode)) {
        case Canvas.UP:
          // Moves up to the previous selectable item. Going above the first item wraps to Cancel
          // and scrolls so that the last rows are visible.
          inputIndex--;
          while (inputIndex >= 0 && inputIndex < inputItems.length && inputItems[inputIndex].type == 0) {
            inputIndex--;
          }
          if (inputIndex < 0) {
            inputIndex = (byte) (inputItems.length + 1);
            inputPos = (byte) ((inputItems.length) - ScreenSize + 2);
            if (inputPos < 0) {
              inputPos = 0;
            }
          }
          if (inputIndex - inputPos < 0) {
            inputPos = inputIndex;
          }
          // When the new top row has a label just above it, scrolls one row further so that the
          // label stays visible.
          if (inputIndex - inputPos == 0 && inputIndex > 0 && inputItems[inputIndex - 1].type == 0) {
            inputPos--;
          }
          break;
        case Canvas.DOWN:
          // Moves down past labels. Going beyond Cancel wraps to the top and skips the leading
          // labels again.
          inputIndex++;
          while (inputIndex < inputItems.length && inputItems[inputIndex].type == 0) {
            inputIndex++;
          }
          if (inputIndex > inputItems.length + 1) {

            inputIndex = 0;
            inputPos = 0;
          }
          while (inputIndex < inputItems.length && inputItems[inputIndex].type == 0) {
            inputIndex++;
          }
          // Scrolls so the selected row is the last visible one.
          if (inputIndex - inputPos >= ScreenSize) {
            inputPos = (byte) (inputIndex - ScreenSize + 1);
          }
          break;
        case Canvas.FIRE:
          inputFirePressed();
          break;
        default:
          // Key codes -6 and -7 act like FIRE here and in the other handlers.
          if (keyCode == -6 | keyCode == -7) {
            inputFirePressed();
          }
      }
    }
    midlet.canvas.repaint();

  }

  public void inputFirePressed() {
    // Cancel closes the form and returns to the menu without calling back. OK first passes the
    // items to inputOKPressed and only then drops them.
    if (inputIndex == inputItems.length + 1) {
      // CANCEL
      input = false;
      inputItems = null;
      System.gc();
      menu = true;
    } else if (inputIndex == inputItems.length) {
      // OK
      midlet.inputOKPressed(inputMode, inputItems);
      input = false;
      inputItems = null;
      System.gc();
      menu = true;
    } else if (inputIndex < inputItems.length) {
      // A text field starts writing; the timer is reset so the first key appends instead of
      // cycling.
      if (inputItems[inputIndex].type == 1 && !inputWriting) {
        inputWriting = true;
        inputTimer = 0;
      } else if (inputItems[inputIndex].type == 2) {
        inputItems[inputIndex].checked = !inputItems[inputIndex].checked;
      } else if (inputItems[inputIndex].type == 3) {
        // Radio buttons (type 3) form a group of adjacent type 3 items. All others in the run are
        // unchecked, so exactly one of the group is checked.
        int jj = inputIndex - 1;
        while (jj >= 0 && inputItems[jj].type == 3) {
          inputItems[jj].checked = false;
          jj--;
        }
        jj = inputIndex + 1;
        while (jj < inputItems.length && inputItems[jj].type == 3) {
          inputItems[jj].checked = false;
          jj++;
        }
        inputItems[inputIndex].checked = true;
      }
    }
  }

  /** support for message with timeout */
  public void keyMsg(int keyCode, int mode) {
    // UP and DOWN scroll msgPos between 0 and lines - ScreenSize.
    switch (midlet.canvas.getGameAction(keyCode)) {
      case Canvas.UP:
        if (msgPos > 0) {
          msgPos--;
        }
        break;
      case Canvas.DOWN:
        if (msgPos < msgItems.length - ScreenSize) {
          msgPos++;
        }
        break;
      case Canvas.FIRE:
        // Mode 0 returns to the menu after the message; mode 1, used by the soft-key path, leaves
        // the menu hidden.
        if (mode == 0) {
          msg = false;
          msgItems = null;
          menu = true;
        } // don't return to menu
        else {
          msg = false;
          msgItems = null;
        }
        System.gc();
        break;
      default:
        if (keyCode == -6 | keyCode == -7) {
          if (mode == 0) {
            msg = false;
            msgItems = null;
            menu = true;
          } // don't return to menu
          else {
            msg = false;
            msgItems = null;
          }
          System.gc();
        }

    }
    midlet.canvas.repaint();
  }

  /** supports handling menu */
  public void keyMenu(int keyCode, int mode) {
    // UP above the first item wraps to the last one and scrolls to the end; DOWN past the last
    // wraps to the top.
    switch (midlet.canvas.getGameAction(keyCode)) {
      case Canvas.UP:
        menuIndex--;
        if (menuIndex < 0) {
          menuIndex = (byte) (menuItems.length - 1);
          menuPos = (byte) ((menuItems.length) - ScreenSize);
          if (menuPos < 0) {
            menuPos = 0;
          }
        }
        if (menuIndex - menuPos < 0) {
          menuPos = menuIndex;
        }
        midlet.canvas.repaint();
        break;
      case Canvas.DOWN:
        menuIndex++;
        if (menuIndex > menuItems.length - 1) {

          menuIndex = 0;
          menuPos = 0;
        }
        if (menuIndex - menuPos >= ScreenSize) {
          menuPos = (byte) (menuIndex - ScreenSize + 1);
        }
        midlet.canvas.repaint();
        break;

      case Canvas.FIRE:
        // Selecting does not close the menu or repaint; the callback decides what comes next.
        midlet.menuOKPressed(menuMode, menuIndex);
        break;
      default:
        if (keyCode == -6 | keyCode == -7) {
          midlet.menuOKPressed(menuMode, menuIndex);
        }
    }
  }
}
