import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SilentScopeCore extends Canvas
		implements CommandListener, Runnable {

	// <editor-fold defaultstate="collapsed" desc="Fields">
	private static final String[] MUSIC_FILE = { "/music.wad" };
	LoadingScreen loadingScreen;
	private static boolean doHideNotify = false;
	private static int BUFFER_WIDTH, BUFFER_HEIGHT;
	private static int REAL_SCREEN_WIDTH, REAL_SCREEN_HEIGHT;
	private static int BUFFER_OFFSET_X, BUFFER_OFFSET_Y;
	private static boolean allowPaint = false;
	private int ACTUAL_SCREEN_WIDTH, ACTUAL_SCREEN_HEIGHT;
	private Image doubleBuffer;
	public Graphics g = null;
	int backBufferXOffset;
	int backBufferYOffset;

	int xposition;

	int onscreenDisplayHeight;

	int GAME_SCALE_WIDTH = 180;
	int GAME_SCALE_HEIGHT = 180;
	boolean aGameHasBeenStarted = false;

	private boolean paintLoadingMessage;

	private boolean mn;

	private byte pt;
	private byte prevGameplayMode;

	private boolean vibrationEnabled;

	public boolean isRunning;
	private ULang lang;
	boolean uFontCreated = false;
	UFont uFont, softkeyFont;
	private byte mnr;
	private int gamemodeSelectedInMenu = 0;
	private String[] silentScopeStrings;
	private final long CHEAT_CODE_DOB;
	String pngTitle;
	private final long CHEAT_CODE_TIMEOUT_INTERVAL;
	private boolean preClearScreen;
	private int currentSoftKey, prevSoftKey;
	private byte storyModeStage;
	private boolean stage4InUse;
	private String[] loading;
	private int languageSelection;
	private String[][] cs;
	private Font fnt;
	private boolean firstTimeInGameModeMenu;
	private byte qtc;
	private byte pn;
	private boolean isPlay;
	private boolean soundEnabled;
	private int deviceControlKeyState, prevDeviceControlKeyState;
	private byte sten;
	private byte gameState;
	private byte gc;
	private byte[] clc;
	private short[] tmc;
	private int kst, ts, kcd, kn;
	private long ms0, ms1, stime;
	private Random rnd;
	private short xOffset, yOffset;
	private boolean pa;
	private final int LOADING = 0, HISCORE = 1, START = 2, INSTRUCTIONS = 3,
			SOUND = 4, VIBRATION = 5, ENABLED = 6, DISABLED = 7;
	private final int START_SELECTION = 0, INSTRUCTIONS_SELECTION = 1,
			SOUND_SELECTION = 2, VIBRATION_SELECTION = 3, INSTRUCTION_LENGTH
			= 4;
	private final int TOTAL_STAGES = 4, ALL_LEVELS_MAP = 6, STAGE_4_MAP = 9;
	private final int K_0 = 1, K_1 = 1 << 1, K_2 = 1 << 2, K_3 = 1 << 3,
			K_4 = 1 << 4, K_5 = 1 << 5, K_6 = 1 << 6, K_7 = 1 << 7, K_8 = 1 << 8,
			K_9 = 1 << 9, K_STAR = 1 << 10, K_POUND = 1 << 11, K_UP = 1 << 12,
			K_LEFT = 1 << 13, K_DOWN = 1 << 15, K_RIGHT = 1 << 14,
			K_FIRE = 1 << 16, K_SOFT1 = 1 << 17;
	private final int DELAYTIME = 58, IMGNUM = 20, OBJNUM = 42, STAGENUM = 4,
			CELNUM = 32, CONTINUE_TIMES = 1, STARTSTAGE = 0, PLAYERLIFE = 3,
			BOSSLIFE = 5, QSTIME = 6000, ADDTURN = 5, LOSTTIMES = 3,
			CLEARNUM = 20;

	private static SilentScope midlet = null;
	SingleTrack singleTrack;

	private Command cacheCommand;
	private Displayable cacheDisplayable;
	private boolean soundAvailable;
	private boolean soundInQueue;
	private int soundOnQueue;
	private long timeOfLastPlayAudioCall;

	protected int keyState;

	// 32 x/y offsets around a circle
	private byte[][] axy = {
			{ -4, -23 }, { 0, -22 }, { 2, -21 }, { 6, -19 }, { 9, -16 },
			{ 11, -13 }, { 13, -10 }, { 14, -8 }, { 15, -4 }, { 14, 0 },
			{ 13, 2 }, { 11, 6 }, { 8, 9 }, { 5, 11 }, { 2, 13 }, { 0, 14 },
			{ -4, 15 }, { -8, 14 }, { -10, 13 }, { -14, 11 }, { -17, 8 },
			{ -19, 5 }, { -21, 2 }, { -22, 0 }, { -23, -4 }, { -22, -8 },
			{ -21, -10 }, { -19, -14 }, { -16, -17 }, { -13, -19 },
			{ -10, -21 }, { -8, -22 }
	};

	private byte[][] enp = {
			{ 14, 9 }, { 22, 9 }, { 30, 9 }, { 38, 9 }, { 46, 9 }, { 54, 9 },
			{ 14, 24 }, { 22, 24 }, { 46, 24 }, { 54, 24 }
	};

	private byte[] chr = {
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			1, 1, 0, 1,
			1, 1, 0, 0,
			0, 0, 0
	};

	// </editor-fold>

	void initialise(Graphics g) {
		// <editor-fold defaultstate="collapsed" desc="Initialization">
		this.loadingScreen.isPainting = true;
		this.loadingScreen.drawBar = true;
		this.loadingScreen.maxTicks = 22;
		this.loadingScreen.currentTick = 0;

		repaint();
		this.serviceRepaints();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		backBufferXOffset = (this.getWidth() - 180)/2;
		backBufferYOffset = (this.getHeight() - 180)/2;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		kst = ts = kcd = kn = deviceControlKeyState =
				prevDeviceControlKeyState = 0;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		if (this.accessPad(true, "snd", 0x0) == 1) {
			this.soundEnabled = false;
		} else if (this.accessPad(true, "snd", 0x0) == 2) {
			this.soundEnabled = true;
		} else if (this.accessPad(true, "snd", 0x0) == 0) {
			this.soundEnabled = true;
			this.accessPad(false,"snd", 2);
		}

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.stage4InUse = false;
		this.setGameState(0);
		gc = 0;
		ms0 = System.currentTimeMillis();
		ms1  = 0;

		stime = System.currentTimeMillis();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		rnd         = new Random(ms0);
		mn     = true;
		sten = 2;
		pt   = 0;
		prevGameplayMode = -1;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		pa  = false;
		mnr = 0;
		pn = 0;
		isPlay = false;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.singleTrack = new SingleTrack(this, MUSIC_FILE);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		silentScopeStrings = lang.getLangResources().silentScopeStrings;
		String pngBin = null;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		allowPaint = true;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		loadPngsFromBinFile("common.wad", 0);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		loadPngsFromBinFile("title.wad", 6);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		loadPngsFromBinFile("commonstory.wad", 5);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		img_commonstory_boss1_width = commonstory[0].getWidth();
		img_commonstory_boss2_width = commonstory[1].getWidth();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		deleteGameImageArrays();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		if (((common[4].getHeight()) + uFont.getHeight()) >
				(uFont.getHeight() * 2)) {
			onscreenDisplayHeight = (common[4].getHeight())
					+ uFont.getHeight();
		} else {
			onscreenDisplayHeight = uFont.getHeight()*2;
		}

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		onscreenDisplayHeight += 2;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		int instructionsScrollAmount =
				(BUFFER_HEIGHT) % uFont.getHeight();
		instructionsTextArea = new UTextArea();
		instructionsTextArea.init(uFont, silentScopeStrings[18], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT) - instructionsScrollAmount,
				(BUFFER_HEIGHT),
				(BUFFER_WIDTH)/2, true, title);

		int availableHeight = (BUFFER_HEIGHT - 1) - uFont.getHeight() - 1;
		int descriptionScrollAmount = availableHeight % uFont.getHeight();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		mission1BriefingTextArea = new UTextArea();
		mission2BriefingTextArea = new UTextArea();
		mission3BriefingTextArea = new UTextArea();
		mission4BriefingTextArea = new UTextArea();
		quickshotBriefingTextArea = new UTextArea();
		timeattackBriefingTextArea = new UTextArea();
		perfectshotBriefingTextArea = new UTextArea();
		popuptargetsBriefingTextArea = new UTextArea();

		mission1BriefingTextArea.init(uFont, silentScopeStrings[24], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		mission2BriefingTextArea.init(uFont, silentScopeStrings[25], 5, 0,
				BUFFER_WIDTH - 10 - (img_commonstory_boss1_width + 3),
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		mission3BriefingTextArea.init(uFont, silentScopeStrings[26], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		mission4BriefingTextArea.init(uFont, silentScopeStrings[27], 5, 0,
				BUFFER_WIDTH - 10 - (img_commonstory_boss2_width + 3),
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		quickshotBriefingTextArea.init(uFont, silentScopeStrings[28], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		timeattackBriefingTextArea.init(uFont, silentScopeStrings[29], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		perfectshotBriefingTextArea.init(uFont, silentScopeStrings[30], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);
		popuptargetsBriefingTextArea.init(uFont, silentScopeStrings[31], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1 -
						descriptionScrollAmount,
				(BUFFER_HEIGHT - 1) - uFont.getHeight() - 1,
				(BUFFER_WIDTH)/2, true, null);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		xposition = uFont.stringWidth(" 00000");

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		isRunning = true;

		this.loadingScreen.isPainting = false;
		this.loadingScreen.drawBar = false;
		// </editor-fold>
	}

	@Override
	public void run() {
		// <editor-fold defaultstate="collapsed" desc="Run">
		long frameDuration;
		long currentTimeMillis;

		this.startGame(this.languageSelection);

		if (!isRunning) {
			this.initialise(g);
		}

		frameDuration = 60L;
		stime = 0L;

		while (isRunning) {
			if (this.cacheCommand != null) {
				this.handleCommandAction(this.cacheCommand,
						this.cacheDisplayable);
				this.cacheCommand = null;
				this.cacheDisplayable = null;
			}

			if (doHideNotify == true) {
				doHideNotify = false;
				hideNotify();
			}

			currentTimeMillis = System.currentTimeMillis();

			if (stime > currentTimeMillis) {
				try {
					Thread.sleep((stime - currentTimeMillis) >
							frameDuration ?
							frameDuration :
							(stime - currentTimeMillis));
				} catch (Exception ex) {
				}
			}

			stime = System.currentTimeMillis()+frameDuration;

			getkey();
			this.kst = this.kcd | this.kn;
			this.kst |= this.ts;

			if ((this.kn & 0x00000010) != 0) {
				this.kn &= ~0x00000010;
			}

			this.ts = 0;

			if (qtc > 0 && vibrationEnabled) {
				if (qtc < 0x05) {
					qtc++;
				} else {
					qtc = 0;
				}
			}

			if (gameState == 1 || gameState == 13
					|| gameState == 14) {
				load();
			}

			if (hasGameLevelChanged() && aGameHasBeenStarted) {
				if (gameState != 12) {
					loadApproapriateImages(storyModeStage,
							this.gamemodeSelectedInMenu);
				} else if (firstTimeInGameModeMenu) {
					loadApproapriateImages(storyModeStage,
							this.gamemodeSelectedInMenu);
					firstTimeInGameModeMenu = false;
				}
			}

			repaint();
			serviceRepaints();
		}

		this.setGameState(16);
		repaint();
		serviceRepaints();
		this.exitGame();
		midlet.notifyDestroyed();
		// </editor-fold>
	}

	void loadApproapriateImages(int stage, int mode) {
		// <editor-fold defaultstate="collapsed" desc="Load Images">
		if (stage < 0 || stage > 3) {
			return;
		}

		if (mode < 0 || mode > 4) {
			return;
		}

		if (mode == 0 && stage == 1) {
			return;
		}

		deleteGameImageArrays();

		if (mode == 0) {
			if (stage == 0) {
				loadPngsFromBinFile("level1.wad", 2);
				loadPngsFromBinFile("commonstory.wad", 5);
			} else if (stage == 2) {
				loadPngsFromBinFile("level3.wad", 3);
				loadPngsFromBinFile("commonstory.wad", 5);
			} else if (stage == 3) {
				loadPngsFromBinFile("level4.wad", 4);
				loadPngsFromBinFile("commonstory.wad", 5);
			} else {
				return;
			}
		} else if (mode == 1 || mode == 2 || mode == 3 || mode == 4){
			loadPngsFromBinFile("othermodes.wad", 1);
		} else {
			return;
		}
		// </editor-fold>
	}

    private Image[] common = new Image[8];
    private Image[] commonstory = new Image[14];
    private Image[] title = new Image[4];

    UTextArea instructionsTextArea;
    UTextArea mission1BriefingTextArea;
    UTextArea mission2BriefingTextArea;
    UTextArea mission3BriefingTextArea;
    UTextArea mission4BriefingTextArea;
    UTextArea quickshotBriefingTextArea;
    UTextArea timeattackBriefingTextArea;
    UTextArea perfectshotBriefingTextArea;
    UTextArea popuptargetsBriefingTextArea;

	private int img_commonstory_boss1_width;
	private int img_commonstory_boss2_width;

	SilentScopeCore(SilentScope midlet) {
		CHEAT_CODE_DOB = 1120511338000l;
		CHEAT_CODE_TIMEOUT_INTERVAL = 1000l * 60l * 60l * 24l * 60l;
		// 60 days in milliseconds

		preClearScreen = false;
		currentSoftKey = 4;
		prevSoftKey = 5;
		backBufferXOffset = 0;
		backBufferYOffset = 0;
		paintLoadingMessage = false;
		xposition = 0;
		loading = new String[] { "LOADING", "Chargement", "Caricando...",
				"Cargando", "Laden..." };
		languageSelection = 0;
		cs = new String[][] { { "EXIT", "SELECT" }, { "SORTIR", "CHOISIR" },
				{ "ESCI", "SELEZIONA" }, { "SALIR", "ELEGIR" },
				{ "BEENDEN", " W\u00c4HLEN" } };
		fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		firstTimeInGameModeMenu = true;
		clc = new byte[] { 5, -1, 6, -1 };
		tmc = new short[] { 2000, 2500, 2000, 3000 };
		cacheCommand = null;
		cacheDisplayable = null;
		soundAvailable = true;
		soundInQueue = false;
		soundOnQueue = -1;
		timeOfLastPlayAudioCall = 0L;
		keyState = 0;

		SilentScopeCore.midlet    = midlet;
		loadingScreen            = new LoadingScreen();
		loadingScreen.screenWidth  = this.getWidth();
		loadingScreen.screenHeight = this.getHeight();

		BUFFER_WIDTH = this.getWidth();
		BUFFER_HEIGHT = this.getHeight();
		BUFFER_WIDTH = BUFFER_WIDTH > 180 ? 180 : BUFFER_WIDTH;
		BUFFER_HEIGHT = BUFFER_HEIGHT > 180 ? 180: BUFFER_HEIGHT;

		CheckForCheatCodeTimeOut();

		if (!uFontCreated) {
			uFont = new UFont(Font.getFont(Font.FACE_PROPORTIONAL,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			uFont.setShadowOffset(0, 0);
			uFont.setShadowColor(0x007F7F7F);
			uFontCreated = true;

			softkeyFont = new UFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			softkeyFont.setShadowOffset(0, 0);
			softkeyFont.setTextColor(0x0080A0FF);
		}
		pngTitle = "title";

		REAL_SCREEN_WIDTH = this.getWidth();
		REAL_SCREEN_HEIGHT = this.getHeight();

		BUFFER_OFFSET_X = (REAL_SCREEN_WIDTH - BUFFER_WIDTH) / 2;
		BUFFER_OFFSET_Y = (REAL_SCREEN_HEIGHT - BUFFER_HEIGHT) / 2;

		doubleBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);

		g = doubleBuffer.getGraphics();

		ACTUAL_SCREEN_WIDTH  = this.getWidth();
		ACTUAL_SCREEN_HEIGHT = this.getHeight();

		xOffset = (short)((BUFFER_WIDTH - GAME_SCALE_WIDTH) / 2);
		yOffset = (short)((BUFFER_HEIGHT - GAME_SCALE_HEIGHT) / 2);

		this.setCommandListener(this);
		this.qtc = 0;
	}

	public void showNotify() {
		this.stime = 0;
	}

	public void hideNotify() {
		// <editor-fold defaultstate="collapsed" desc="Hide Notify">
		stopAudio();

		this.keyState = 0;

		if (gameState != 20 && gameState != 18) {
			if (gameState == 5) {
				this.setGameState(18);
			}
		}
		// </editor-fold>
	}

}
