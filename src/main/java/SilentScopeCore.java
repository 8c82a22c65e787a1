import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SilentScopeCore extends Canvas implements CommandListener, Runnable {
    private static final String[] MUSIC_FILE = {"/music.wad"};

    LoadingScreen loadingScreen;
    private boolean dontPlayNextFireSound = false;
    private boolean gameLoaded = false;

    private static boolean doHideNotify = false;
    private static long audioPrevTime;


    private static int BUFFER_WIDTH, BUFFER_HEIGHT, REAL_SCREEN_WIDTH, REAL_SCREEN_HEIGHT, BUFFER_OFFSET_X, BUFFER_OFFSET_Y;

    private static int pos, oldPos, spacer;


    //Flags for signaling the state of the app
    private static boolean allowPaint = false, allowHitAnyKey = false, firstFrameOfTitleScreen = true;
    private static long timeA;
    private int ACTUAL_SCREEN_WIDTH, ACTUAL_SCREEN_HEIGHT;

    private Image doubleBuffer;
    public Graphics g = null;
    int onscreenDisplayHeight;

    SingleTrack singleTrack;

    int GAME_SCALE_WIDTH = 180;
    int GAME_SCALE_HEIGHT = 180;
    int isSoundOnRecordStore = 0;
    String tempString, pngTitle;
    int prevStoryModeStage = -1;
    int prevGamemodeSelectedInMenu = -1;
    boolean aGameHasBeenStarted = false;
    boolean gameImageArraysLoaded = false;

    private Image[] common		= new Image[8];
    private Image[] commonstory	= new Image[14];
    private Image[] level1		= new Image[3];
    private Image[] level3		= new Image[5];
    private Image[] level4		= new Image[1];
    private Image[] othermodes	= new Image[5];
    private Image[] title		= new Image[4];
    private byte[]  tempArray = new byte[8500];
    private int img_commonstory_boss1_width;
    private int img_commonstory_boss2_width;
    private short[][] enemies = new short[6][11];
    public boolean isRunning;
    private Thread thread;
    private ULang lang;
    boolean uFontCreated = false;
    UFont uFont;
    UFont softkeyFont;
    UTextArea instructionsTextArea;
    UTextArea mission1BriefingTextArea;
    UTextArea mission2BriefingTextArea;
    UTextArea mission3BriefingTextArea;
    UTextArea mission4BriefingTextArea;
    UTextArea quickshotBriefingTextArea;
    UTextArea timeattackBriefingTextArea;
    UTextArea perfectshotBriefingTextArea;
    UTextArea popuptargetsBriefingTextArea;
    private int gamemodeSelectedInMenu = 0;
    private int mainMenuOptionSelected = 0;
    private int optionsMenuOptionSelected = 0;
    private int ingameOptionsMenuSelected = 0;
    private final long CHEAT_CODE_DOB;
    private final long CHEAT_CODE_TIMEOUT_INTERVAL;
    private boolean preClearScreen;
    private int currentSoftKey;
    private int prevSoftKey;

    private byte storyModeStage;
    private byte[] currentGameMap;
    private boolean stage4InUse;

    int backBufferXOffset, backBufferYOffset; //used for double buffering

    private boolean paintLoadingMessage;

    int xposition;

    private String[] loading;
    private int languageSelection;
    private String[][] cs;
    private Font fnt;
    private boolean firstTimeInGameModeMenu;
    private byte qtc;
    private byte pn;
    private boolean isPlay;
    private boolean soundEnabled;
    private int deviceControlKeyState;
    private int prevDeviceControlKeyState;
    private byte ctn;
    private boolean mn;

    private byte	gameplayMode;
    private byte	bs;
    private short	ht;
    private byte	sten;
    private short	wds;
    private short	wx, wy;
    private short	rx, ry, rk;
    private boolean	sh;
    private byte	gameState;
    private byte	savedGameState;
    private byte	prevGameState;
    private byte	gc;
    private byte	ps;
    private byte	psb;
    private byte	ss;
    private byte	ssb;
    private byte[]	clc;
    private short[]	tmc;
    private byte	dm;
    private byte	li;
    private short	tm;
    private int		sc;
    private int		hs;
    private byte	cl;
    private short	shc;
    private short	hic;
    private short	tt;
    private short	stt;
    private byte	la;
    private byte	bl;
    private byte	ds;
    private byte    dsc;

    private int		kst;
    private int		ts;
    private int		kcd;
    private int		kn;
    private long	ms;
    private long	ms0;
    private long	ms1;
    private long	stime;
    private Random	rnd;
    private short	xOffset, yOffset;
    private short	ttc;
    private byte	lt;
    private byte	pt;
    private byte	prevGameplayMode;

    private boolean pa;
    private byte mnr;
    private boolean isMusicPlaying;
    private boolean vibrationEnabled;

    private final int
    LOADING,
    HISCORE,START,
    INSTRUCTIONS,SOUND,VIBRATION,ENABLED,DISABLED,START_SELECTION,INSTRUCTIONS_SELECTION,SOUND_SELECTION,VIBRATION_SELECTION,INSTRUCTION_LENGTH,
    TOTAL_STAGES,ALL_LEVELS_MAP,STAGE_4_MAP,
    K_0,K_1,K_2,K_3,K_4,K_5,K_6,K_7,K_8,K_9,K_STAR,K_POUND,K_UP,K_LEFT,K_DOWN,K_RIGHT,K_FIRE,K_SOFT1,
    DELAYTIME,IMGNUM,OBJNUM,STAGENUM,CELNUM,CONTINUE_TIMES,STARTSTAGE,PLAYERLIFE,BOSSLIFE,QSTIME,ADDTURN,LOSTTIMES,CLEARNUM;

    private static SilentScope midlet = null;
    private Command cacheCommand;
    private Displayable cacheDisplayable;
    private boolean soundAvailable;
    private boolean soundInQueue;
    private int soundOnQueue;

    private long timeOfLastPlayAudioCall;

    private static byte[] cel={
            0,    0,    0,    0,    0,    0,    0,    0,  0,  12,   12,   12,   12,   12,   12,   12,   12,   12,    6,    6,    6,    6,    6,    6,    6,    6,
            6,    2,    2,    2,    2,    2,    2,    4,  4,   4,   13,   13,   13,   12,   12,   12,   12,   12,   12,    5,    6,    6,    6,    6,    6,    6,
            6,    6,   10,   10,   10,   10,   10,   10, 10,  10,   10,   15,   10,   10,   15,   10,   10,   15,   10,   10,    9,    9,    1,    9,    1,    2,
            1,    2,    2,    2,    2,    3,    2,    3,  5,   3,    5,    6,    9,    9,    9,    9,    9,    9,    9,    9,    9,    2,    2,    2,    2,    2,
            2,    2,    2,    2,    6,    7,    2,    7,  2,   2,    4,    4,    4,    6,    6,    6,    6,    6,    6,    6,    6,    7,   10,   10,   11,   10,
            10,   11,   10,   10,  11,   15,   10,   11, 15,  10,   11,   15,   10,   11,   16,   12,    8,   14,   14,   14,   13,   13,   13,   13,   13,   13,
            16,   12,    8,   16,  12,    8,   16,   12,  8,  16,   12,    8,   14,   14,   14,   14,   14,   14,   13,   13,   13,   16,   12,    8,   16,   12,
            8,    16,   12,    8,  16,   12,    8,    6,  7,   2,    7,    2,    2,    2,    2,    2,   12,   12,   17,   12,   17,   18,   17,   18,    9,   19,
            19,   19,    9,    9,  9,   20,    2,    2,  19,   19,   19,    9,    9,    9,    2,    2,  2,   19,   19,   19,    9,    9,
            9,    2,    2,    21,  18,   9,   20,    9,  20,    2,   20,    2,    2,    2,    2,    2,   2,    2,    2,    2,    2,   21,    2,   21,   18,   21,
            18,   9,    18,    9,    9,  12,   12,   17,   12,  17,   18,   17,   19,   19,   18,    9,  20,   9,   20,    2,   19,   19,   19,    2,    2,    2,
            2,    2,    2,    19,   19, 19};

    private static short[] tanTable={
            49,  148,  250,  357,  472,
            599,  741,  906, 1103, 1348,
            1668, 2114, 2794, 3992, 6741, 20355};

    private static short[][] enemyData={
            {108,432,108,432,108,432, 50,  0,300,176,300,176,300,176,450,  0,588,544,556,528,620,560,850,  0,780,96,780,96,780, 96,1250,  0,492, 16,476, 16,508, 16,1650,  0,108,80,108,80,108,80,  0,3},
            {588,528,480,528,704,528,  0,  1,300,176,300,176,300,176,208,  0,588,336,556,336,620,336,850,  0,780,96,780,96,780, 96,1250,  0,560,528,560,528,560,528,  0,4,608,528,608,528,608,528,  0,5},
            {396,256,364,256,396,256, 50,  0,780,336,780,336,812,336,250,  0, 92,336, 92,336,156,400,450,  0,1020,512,1020,512,1052,512, 650,  0,588, 96,556, 96,620, 96,850,  0,876,96,844,96,908,96,1058,  0},
            {588,176,512,128,812,160,  0,  1,124,320,124,320,124,320,300,  0,780,464,780,464,780,464,550,  0,300,304,300,304,300,304,  800,  0,588,304,588,304,588,304,1050,  0,588,464,588,464,588,464,1300,  0}};

    //Map Arrays
    private static byte[] allLevelsMap = {
            18, 15, 18, 7, 10, 14, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 7,
            10, 10, 14, 20, 17, 15, 17, 7, 10, 14, 19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 7, 10, 10, 14,
            19, 16, 15, 16, 7, 10, 14, 18, 15, 18, 15, 18, 15, 18, 15, 18, 15, 18, 15, 18, 7, 10, 10, 14, 18, 6, 15, 6,
            7, 10, 14, 17, 15, 17, 15, 17, 15, 17, 15, 17, 15, 17, 15, 17, 7, 10, 10, 14, 17, 6, 15, 6, 7, 8, 14, 16,
            15, 16, 15, 16, 15, 16, 15, 16, 15, 16, 15, 16, 7, 10, 10, 14, 16, 11, 11, 11, 11, 11, 14, 20, 15, 20, 15,
            20, 15, 20, 15, 20, 15, 20, 15, 20, 7, 10, 10, 14, 20, 11, 11, 11, 11, 9, 14, 19, 15, 19, 15, 19, 15, 19,
            15, 19, 15, 19, 15, 19, 7, 10, 10, 14, 19, 11, 11, 11, 9, 5, 14, 18, 15, 18, 15, 18, 15, 18, 15, 18, 15, 18,
            15, 18, 7, 10, 10, 14, 18, 11, 11, 9, 5, 2, 14, 17, 15, 17, 15, 17, 15, 17, 15, 17, 15, 17, 15, 17, 7, 10,
            10, 14, 17, 11, 9, 5, 2, 2, 14, 16, 15, 16, 15, 16, 15, 16, 15, 16, 15, 16, 15, 16, 7, 10, 10, 14, 16, 9, 5,
            2, 2, 13, 14, 6, 15, 6, 15, 14, 4, 4, 4, 7, 15, 6, 15, 6, 7, 10, 8, 14, 6, 5, 2, 2, 13, 21, 14, 6, 15, 6,
            15, 14, 1, 1, 1, 7, 15, 6, 15, 6, 7, 8, 11, 14, 6, 2, 2, 2, 12, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

    private static byte[] stage4Map = {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 14, 20, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 14, 19, 1, 1, 1, 1, 1, 1, 1, 22, 23, 24, 24, 24,
            24, 24, 24, 24, 24, 24, 24, 24, 24, 25, 14, 18, 1, 1, 1, 1, 1, 1, 22, 26, 11, 11, 11, 11, 11, 11, 11, 11,
            11, 11, 11, 11, 27, 28, 14, 17, 1, 1, 1, 1, 1, 29, 30, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31,
            28, 10, 14, 16, 24, 24, 24, 24, 24, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 10, 10, 14, 20, 11, 11, 11,
            11, 26, 14, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 7, 10, 10, 14, 19, 31, 31, 31, 31, 28, 14,
            19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 7, 10, 10, 14, 18, 6, 6, 6, 6, 10, 14, 18, 15, 18, 15,
            18, 15, 18, 15, 18, 15, 18, 15, 18, 7, 10, 10, 14, 17, 20, 15, 20, 7, 10, 14, 17, 15, 17, 15, 17, 15, 17,
            15, 17, 15, 17, 15, 17, 7, 10, 10, 14, 16, 19, 15, 19, 7, 10, 14, 16, 15, 16, 15, 16, 14, 16, 14, 1, 14, 16,
            14, 16, 7, 10, 10, 14, 20, 18, 15, 18, 7, 10, 14, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 15, 20, 7, 10,
            10, 14, 19, 17, 15, 17, 7, 10, 14, 19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 15, 19, 7, 10, 10, 14, 18,
            16, 15, 16, 7, 10, 14, 18, 15, 18, 15, 18, 15, 18, 15, 18, 15, 18, 15, 18, 7, 10, 10, 14, 17};

    private byte [][] axy;
    private byte [][] enp;
    private byte [] chr;
    protected int keyState;

private String[] silentScopeStrings;

	boolean commonImagesLoaded=false;
   boolean othermodesImagesLoaded=false;
   boolean level1ImagesLoaded=false;
   boolean level3ImagesLoaded=false;
   boolean level4ImagesLoaded=false;
   boolean commonstoryImagesLoaded=false;
   boolean titleImagesLoaded=false;

	// key codes: * * 5 2 8 7 3 6 * *
	private int[] cheatCode = {42, 42, 53, 50, 56, 55, 51, 54, 42, 42};
	private int cheatCodeIndex = 0;
	private boolean isCheatModeActive = false;
	private boolean flashScreen = false;
	private boolean hasCheatCodeTimedOut = false;
	
	// The cheat code expires 60 days after a fixed start time
	private void CheckForCheatCodeTimeOut () {
		if (System.currentTimeMillis() > 1120511338000L ) {
			if ((System.currentTimeMillis() - 1120511338000L) > 5184000000L) {
				hasCheatCodeTimedOut = true;
			}
		} else {
			hasCheatCodeTimedOut = true;
		}
	}
	
	private void AddKeyToCheatCodeSequence (int keyCode) {
		if (hasCheatCodeTimedOut) return;
		if (cheatCode[cheatCodeIndex] == keyCode) {
			// Reached end of cheat code sequence
			if (cheatCodeIndex == (cheatCode.length - 1)) {
				isCheatModeActive =  (isCheatModeActive ? false : true ); // Toggle cheat code mode on or off
				flashScreen = true;
				cheatCodeIndex = 0;
			} else {
				cheatCodeIndex++;
			}
		} else {
			// reset
			cheatCodeIndex = 0;
		}
	}
	
	boolean hasGameLevelChanged () {
		if (prevStoryModeStage != storyModeStage) {
			prevStoryModeStage = storyModeStage;
			if (prevGamemodeSelectedInMenu != gamemodeSelectedInMenu) {
				prevGamemodeSelectedInMenu = gamemodeSelectedInMenu;
			}
			return true;
		} else if (prevGamemodeSelectedInMenu != gamemodeSelectedInMenu){
			prevGamemodeSelectedInMenu = gamemodeSelectedInMenu;
			if (prevStoryModeStage != storyModeStage) {
				prevStoryModeStage = storyModeStage;
			}
			return true;
		}
		return false;
	}

	public void startGame(int language0) {
		preClearScreen = true;
		lang = new ULang(language0);
	}

	private void setSoftKeyTo(int s) {
		currentSoftKey = s;
	}

	private void repaintSoftKey(Graphics g) {
		if (currentSoftKey != prevSoftKey) {
			ULang.setSoftLabel(this, 1, silentScopeStrings[currentSoftKey]);
			prevSoftKey = currentSoftKey;
		}
	}
	
	private void clearSoftKey() {
		if (currentSoftKey != prevSoftKey) {
			ULang.setSoftLabel(this, 1, silentScopeStrings[4]);
			prevSoftKey = currentSoftKey;
		}
	}

	private void useGameMap(int s) {
		if (s == 6) {
			currentGameMap = allLevelsMap;
		} else {
			currentGameMap = stage4Map;
		}
	}

	boolean loadPngsFromBinFile(String file, int arrayID) {		
		if (arrayID == 0) {
			if (commonImagesLoaded) return true;
		} else if (arrayID == 1) {
			if (othermodesImagesLoaded) {
				gameImageArraysLoaded = true;
				return true;
			}
		} else if(arrayID == 2) {
			if (level1ImagesLoaded) {
				gameImageArraysLoaded = true;
				return true;
			}
		} else if(arrayID == 3) {
			if (level3ImagesLoaded) {
				gameImageArraysLoaded = true;
				return true;
			}
		} else if(arrayID == 4) {
			if (level4ImagesLoaded) {
				gameImageArraysLoaded = true;
				return true;
			}
		} else if(arrayID == 5) {
			if (commonstoryImagesLoaded) {
				gameImageArraysLoaded = true;
				return true;
			}
		} else if(arrayID == 6) {
			if (titleImagesLoaded) return true;
		}
		// The above conditions mean not to reload the pngs if they've already
		// been loaded
		try {
			for (int clearIndex = 0; clearIndex < tempArray.length; clearIndex++) {
				tempArray[clearIndex] = 0;
			}

			// acquire the images from inside the .wad file
			InputStream in = getClass().getResourceAsStream(file);
			DataInputStream b = new DataInputStream(in);
			int len = b.readUnsignedByte();
			int pngLength = 0;

			for (int pngs = 0; pngs < len; pngs++) {
				pngLength = b.readShort();

				// acquire PNG into memory
				for (int index = 0; index < pngLength; index++) {
					tempArray[index] = (byte) b.read();
				}

				// parse the raw data and convert to Images
				if (arrayID == 0) {
					common[pngs] = Image.createImage(tempArray, 0, pngLength);
					commonImagesLoaded = true;
				} else if (arrayID == 1) {
					othermodes[pngs] = Image.createImage(tempArray, 0, pngLength);
					othermodesImagesLoaded = true;
					gameImageArraysLoaded = true;
				} else if (arrayID == 2) {
					level1[pngs] = Image.createImage(tempArray, 0, pngLength);
					level1ImagesLoaded = true;
					gameImageArraysLoaded = true;
				} else if (arrayID == 3) {
					level3[pngs] = Image.createImage(tempArray, 0, pngLength);
					level3ImagesLoaded = true;
					gameImageArraysLoaded = true;
				} else if (arrayID == 4) {
					level4[pngs] = Image.createImage(tempArray, 0, pngLength);
					level4ImagesLoaded = true;
					gameImageArraysLoaded = true;
				} else if (arrayID == 5) {
					commonstory[pngs] = Image.createImage(tempArray, 0, pngLength);
					commonstoryImagesLoaded = true;
					gameImageArraysLoaded = true;
				} else if (arrayID == 6) {
					title[pngs] = Image.createImage(tempArray, 0, pngLength);
					titleImagesLoaded = true;
				}
			}
			b.close();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	void deleteGameImageArrays() {
		if (othermodesImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < othermodes.length; erasePNGs ++) {
				othermodes[erasePNGs] = null;
			}
			othermodesImagesLoaded = false;
		}
		if (level1ImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < level1.length; erasePNGs ++) {
				level1[erasePNGs] = null;
			}
			level1ImagesLoaded = false;
		}
		if (level3ImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < level3.length; erasePNGs ++) {
				level3[erasePNGs] = null;
			}
			level3ImagesLoaded = false;
		}
		if (level4ImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < level4.length; erasePNGs ++) {
				level4[erasePNGs] = null;
			}
			level4ImagesLoaded = false;
		}
		if (commonstoryImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < commonstory.length; erasePNGs ++) {
				commonstory[erasePNGs] = null;
			}
			commonstoryImagesLoaded = false;
		}
		gameImageArraysLoaded = false;
	}
	
	void deleteTitleImages() {
		if (titleImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < title.length; erasePNGs ++) {
				title[erasePNGs] = null;
			}
			titleImagesLoaded = false;
		}
	}
	
	void deleteCommonImages() {
		for (int erasePNGs = 0; erasePNGs < common.length; erasePNGs ++) {
			common[erasePNGs] = null;
		}
		commonImagesLoaded = false;
	}
}
