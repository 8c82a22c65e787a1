/*
 * Runs a scope-shooting game on a MIDP Canvas. A worker thread in run loops at a fixed frame
 * interval, readKeys turns the key bitmask kept by keyPressed/keyReleased into per-frame direction
 * and fire bits, and repaint plus serviceRepaints makes paint call updateGame. updateGame is a
 * state machine on gameState that both advances the simulation and draws into an off-screen buffer
 * of at most 180x180, which paint then centres on the real screen. Image groups are loaded on
 * demand from packed resource files and dropped when a game ends, and scores and the sound setting
 * persist as two-byte values in record stores. Commands from soft keys are cached by commandAction
 * and handled on the game thread at the top of the next frame.
 */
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
import javax.microedition.rms.RecordStore;

/**
 * Implements CommandListener only to cache commands and Runnable for the frame loop. keyState and
 * the cached command are written from the platform's event callbacks and read by the game thread;
 * all other game state is changed inside the loop or inside paint.
 */
public final class SilentScopeCore extends Canvas implements CommandListener, Runnable {
    /**
     * Resource list handed to the SingleTrack constructor in initialise.
     */
    private static final String[] MUSIC_FILE = {"/music.wad"};

    /**
     * Progress overlay: while its isPainting flag is set, paint hands the whole frame to it
     * instead of the game buffer, and initialise raises currentTick by 2 between setup steps.
     */
    LoadingScreen loadingScreen;
    /**
     * Set when play resumes from the in-game menu. The next frame with a pending shot then clears
     * both flags without hit-testing or a shot sound, so the key press that chose resume does not
     * turn into a shot.
     */
    private boolean dontPlayNextFireSound = false;
    /**
     * Becomes true on the first main-menu frame; before that the loading states draw no text.
     */
    private boolean gameLoaded = false;

    /**
     * Polled at the top of each run iteration: when set, it is cleared and hideNotify is called on
     * the game thread.
     */
    private static boolean doHideNotify = false;
    /**
     * Time of the last enemy-alert sound. A new one plays only after more than 250 ms, so several
     * enemies appearing in the same moment produce one sound.
     */
    private static long audioPrevTime;


    /**
     * Set in the constructor. The buffer is the canvas size capped at 180 each way, and the
     * offsets centre it: a 240x320 canvas gives a 180x180 buffer drawn at (30, 70).
     */
    private static int BUFFER_WIDTH, BUFFER_HEIGHT, REAL_SCREEN_WIDTH, REAL_SCREEN_HEIGHT, BUFFER_OFFSET_X, BUFFER_OFFSET_Y;

    /**
     * Scratch layout values reused by the game-mode menu and the title screen within a single
     * frame.
     */
    private static int pos, oldPos, spacer;


    //Flags for signaling the state of the app
    private static boolean allowPaint = false, allowHitAnyKey = false, firstFrameOfTitleScreen = true;
    /**
     * Time of the title screen's first frame. Key presses are ignored for 250 ms after it, so a
     * key still held from the previous screen does not skip the title.
     */
    private static long titleScreenStart;
    private int ACTUAL_SCREEN_WIDTH, ACTUAL_SCREEN_HEIGHT;

    /**
     * Off-screen image that every game frame is drawn into through g; paint copies it centred onto
     * the canvas.
     */
    private Image doubleBuffer;
    /**
     * Graphics of doubleBuffer, created in the constructor. updateGame and the drawing helpers use
     * it, while the parameter of paint, which has the same name, refers to the canvas.
     */
    public Graphics g = null;
    /**
     * Height of the status panel at the bottom of the buffer, computed in initialise from the icon
     * height and the font height.
     */
    int onscreenDisplayHeight;

    SingleTrack singleTrack;

    /**
     * Logical play-area size. xOffset and yOffset centre it in the buffer and are 0 when the
     * buffer is the full 180.
     */
    int GAME_SCALE_WIDTH = 180;
    int GAME_SCALE_HEIGHT = 180;
    int isSoundOnRecordStore = 0;
    String tempString, pngTitle;
    /**
     * Last stage and mode seen by hasGameLevelChanged. Setting either to -1 makes the next
     * comparison report a change, which the main menu does on every frame.
     */
    int prevStoryModeStage = -1;
    int prevGamemodeSelectedInMenu = -1;
    /**
     * Set by beginANewGame and cleared on the results screen. run reloads level images on a stage
     * or mode change only while this is true.
     */
    boolean aGameHasBeenStarted = false;
    /**
     * True while any per-level image group is in memory. The main menu frees the groups when it
     * sees this set.
     */
    boolean gameImageArraysLoaded = false;

    /**
     * Image groups filled by loadPngsFromBinFile. Each array must hold at least as many slots as
     * the matching resource has images; otherwise the store throws and the load returns false.
     */
    private Image[] common		= new Image[8];
    private Image[] commonstory	= new Image[14];
    private Image[] level1		= new Image[3];
    private Image[] level3		= new Image[5];
    private Image[] level4		= new Image[1];
    private Image[] othermodes	= new Image[5];
    private Image[] title		= new Image[4];
    /**
     * Scratch buffer that each PNG is read into before decoding. One PNG larger than 8500 bytes
     * would make the whole file's load fail.
     */
    private byte[]  tempArray = new byte[8500];
    /**
     * Widths of the two boss portraits. They narrow the matching briefing text areas and place the
     * portrait at the right edge in the briefing.
     */
    private int img_commonstory_boss1_width;
    private int img_commonstory_boss2_width;
    /**
     * Six enemy slots of eleven shorts each. 0/1 are x/y; 2 and 4 are the left and right walk
     * limits; 3 and 5 are the top and bottom limits; 6 is the countdown for the current phase; 7
     * is the kind; 8 is the phase (0 inactive, 1 hit blink, 2 to 6 advance as the countdown
     * reaches 0, 6 firing); 9 is the walk direction; 10 is the walk distance left.
     */
    private short[][] enemies = new short[6][11];
    /**
     * Loop flag of run. It is set at the end of initialise and cleared by the exit command on the
     * title screen, which ends the loop and destroys the midlet.
     */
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
    /**
     * Assigned in the constructor. CheckForCheatCodeTimeOut repeats the same values as literals.
     */
    private final long CHEAT_CODE_DOB;
    private final long CHEAT_CODE_TIMEOUT_INTERVAL;
    /**
     * Set by startGame and by every setGameState call. The next paint only blacks out the whole
     * canvas and returns, so one frame is spent clearing whatever the last screen left outside the
     * buffer.
     */
    private boolean preClearScreen;
    /**
     * Index into silentScopeStrings for the soft key label. The label is sent to ULang only when
     * the two indices differ; starting them at 4 and 5 forces the first send.
     */
    private int currentSoftKey;
    private int prevSoftKey;

    /**
     * Index 0-3 into the per-stage tables. It is -1 on the main menu and goes past 3 once the last
     * stage is cleared.
     */
    private byte storyModeStage;
    /**
     * Either allLevelsMap or stage4Map, chosen by useGameMap. Blocks are read in rows 24 blocks
     * wide.
     */
    private byte[] currentGameMap;
    private boolean stage4InUse;

    int backBufferXOffset, backBufferYOffset; //used for double buffering

    /**
     * When set, paint draws only the centred loading word and the soft key divider, not the game.
     */
    private boolean paintLoadingMessage;

    /**
     * Width of " 00000" in uFont. It reserves room for the timer at the right end of the status
     * panel.
     */
    int timeTextWidth;

    /**
     * Loading word per language, indexed by languageSelection in the same order as softKeyLabels.
     */
    private String[] loading;
    private int languageSelection;
    private String[][] softKeyLabels;
    private Font fnt;
    /**
     * Lets run load images only once after entering the game-mode menu, not on every cursor move
     * there. The results screen sets it back to true.
     */
    private boolean firstTimeInGameModeMenu;
    /**
     * After a damage flash sets it to 1, it counts up each frame while vibration is enabled and
     * returns to 0 after reaching 5.
     */
    private byte vibrationTimer;
    private byte lastTrack;
    private boolean isPlay;
    private boolean soundEnabled;
    private int deviceControlKeyState;
    private int prevDeviceControlKeyState;
    private byte continuesLeft;
    private boolean continueSelected;

    /**
     * Row picked in the game-mode menu. 0 is the staged story play; 1 to 4 match the quickshot,
     * timeattack, perfectshot and popuptargets briefings. It changes step size, timer direction,
     * spawning and scoring throughout updateGame.
     */
    private byte	gameplayMode;
    /**
     * Map units per scope step: 16 in story mode and 8 otherwise. It is also the scroll distance
     * of one step in the scope view.
     */
    private byte	blockSize;
    /**
     * Best value for the current non-story mode. It is read when the results are first shown and
     * written back whenever beaten.
     */
    private short	modeRecord;
    private byte	sten;
    /**
     * Bitmask over the ten spawnPoints taken during one respawn pass, so that no two slots share a
     * point.
     */
    private short	takenSpawnPoints;
    /**
     * Scope position in steps, kept within 0..68 horizontally and 0..38 vertically.
     */
    private short	scopeX, scopeY;
    /**
     * scopeShiftX/Y are the pixel offsets of a step scroll still in progress. scopeScrolling holds
     * its direction bits: 1 left, 2 right, 4 up, 8 down.
     */
    private short	scopeShiftX, scopeShiftY, scopeScrolling;
    /**
     * Set by a fresh fire press and taken by the first slot the shot hits. It is cleared again at
     * the end of the play frame.
     */
    private boolean	shotPending;
    /**
     * Current screen number that updateGame switches on. It is changed only through setGameState,
     * so the clear-frame flag is always raised with it.
     */
    private byte	gameState;
    /**
     * Restored by the back command when in state 20.
     */
    private byte	savedGameState;
    private byte	prevGameState;
    /**
     * Per-state step counter. Most states do one-time setup while it is 0 and then set it to 1;
     * the results screen uses 2 to mark a new high score.
     */
    private byte	statePhase;
    /**
     * The play frame advances only while this is 2, and 3 draws a banner over the view.
     */
    private byte	playState;
    private byte	prevPlayState;
    /**
     * 0 is the zoomed scope view and 1 the radar overview; star toggles between them during play.
     * prevViewMode is synced by updateGame, and readKeys only toggles when the two match.
     */
    private byte	viewMode;
    private byte	prevViewMode;
    /**
     * Enemies to clear per story stage. -1 marks stages 1 and 3, which end through the boss defeat
     * path setting enemiesLeft to 0 instead of by counting down.
     */
    private byte[]	stageEnemyCounts;
    /**
     * Starting timer per stage in hundredths of a second, so 2000 shows as 20.00.
     */
    private short[]	stageTimeLimits;
    /**
     * Red-flash counter: each hit on the player adds 8 (or 4 for a decoy hit) and each play frame
     * removes 2, so one full hit flashes for 4 frames.
     */
    private byte	damageFlash;
    private byte	lives;
    /**
     * Hundredths of a second. It counts down in story mode and mode 1 and counts up in modes 2 to
     * 4.
     */
    private short	timer;
    private int		score;
    private int		hiScore;
    private byte	enemiesLeft;
    /**
     * shotCount and hitCount feed the accuracy shown on the stage result, 100 * hitCount /
     * shotCount.
     */
    private short	shotCount;
    private short	hitCount;
    /**
     * Elapsed stage time in hundredths, +6 per playing frame, shown as m.ss.hh: 7530 gives minutes
     * 1, tens 1, seconds 5, tenths 3, hundredths 0, i.e. 1.15.30.
     */
    private short	stageTime;
    private short	totalTime;
    /**
     * Limits the extra life from a kind-3 figure to one per stage.
     */
    private byte	lifeBonuses;
    /**
     * Hits left on the boss. A head shot sets it to -1 at once.
     */
    private byte	bossLife;
    /**
     * 0 means no message, 2 the head-shot text and 3 the extra-life text. bonusMessageTimer starts
     * at 32 and loses 4 per playing frame, so the text lasts 8 frames.
     */
    private byte	bonusMessage;
    private byte    bonusMessageTimer;

    /**
     * Bits for this frame: 1 left, 2 right, 4 up, 8 down, 0x10 fire. run merges cursorKeys,
     * numpadKeys and menuKeys into it.
     */
    private int		frameKeys;
    /**
     * One-frame fire bit set by readKeys on the briefing, stage result, continue and results
     * screens. run clears it right after merging.
     */
    private int		menuKeys;
    private int		cursorKeys;
    private int		numpadKeys;
    /**
     * Milliseconds since startTime, refreshed at the top of updateGame. stateDeadline values are
     * compared against it.
     */
    private long	gameTime;
    private long	startTime;
    private long	stateDeadline;
    private long	nextFrameTime;
    /**
     * Seeded with the start time in initialise; it drives spawning, target kinds and walk choices.
     */
    private Random	rnd;
    private short	xOffset, yOffset;
    /**
     * Targets spawned so far in modes 1-4. Popup mode stops spawning and ends once it reaches
     * CLEARNUM.
     */
    private short	targetCount;
    private byte	lt;
    /**
     * Ramps from 0 to 2 while a direction is held in the scope view. At 2 each scroll frame moves
     * 8 pixels instead of 4.
     */
    private byte	scrollSpeed;
    /**
     * Mode of the previous game. Stage setup skips the loading state when two non-story games run
     * back to back.
     */
    private byte	prevGameplayMode;

    private boolean pa;
    /**
     * Cycles 0..10. Menus use 50*h for 0-5 and 50*(11-h) for 6-10, so the highlight brightness
     * climbs 0..250 and falls back to 50 before repeating.
     */
    private byte highlightPulse;
    private boolean isMusicPlaying;
    private boolean vibrationEnabled;

	private final int LOADING = 0, HISCORE = 1, START = 2, INSTRUCTIONS = 3,
			SOUND = 4, VIBRATION = 5, ENABLED = 6, DISABLED = 7;
	/**
	 * Main menu rows: 0 start, 1 instructions, 2 options; row 3 returns to the title.
	 */
	private final int START_SELECTION = 0, INSTRUCTIONS_SELECTION = 1,
			SOUND_SELECTION = 2, VIBRATION_SELECTION = 3, INSTRUCTION_LENGTH
			= 4;
	/**
	 * useGameMap only compares with ALL_LEVELS_MAP; any other value selects stage4Map.
	 */
	private final int TOTAL_STAGES = 4, ALL_LEVELS_MAP = 6, STAGE_4_MAP = 9;
	/**
	 * One bit per key in keyState. keyPressed sets the bits and keyReleased clears them; digit
	 * bits and direction bits are separate even when the same physical key sets both.
	 */
	private final int K_0 = 1, K_1 = 1 << 1, K_2 = 1 << 2, K_3 = 1 << 3,
			K_4 = 1 << 4, K_5 = 1 << 5, K_6 = 1 << 6, K_7 = 1 << 7, K_8 = 1 << 8,
			K_9 = 1 << 9, K_STAR = 1 << 10, K_POUND = 1 << 11, K_UP = 1 << 12,
			K_LEFT = 1 << 13, K_DOWN = 1 << 15, K_RIGHT = 1 << 14,
			K_FIRE = 1 << 16, K_SOFT1 = 1 << 17;
	/**
	 * QSTIME 6000 is the mode-1 starting timer (60.00); LOSTTIMES is the number of misses that
	 * ends mode 3; CLEARNUM 20 is the hit or target count that ends modes 2-4.
	 */
	private final int DELAYTIME = 58, IMGNUM = 20, OBJNUM = 42, STAGENUM = 4,
			CELNUM = 32, CONTINUE_TIMES = 1, STARTSTAGE = 0, PLAYERLIFE = 3,
			BOSSLIFE = 5, QSTIME = 6000, ADDTURN = 5, LOSTTIMES = 3,
			CLEARNUM = 20;

    /**
     * Static owner set in the constructor. run calls notifyDestroyed on it after the loop ends.
     */
    private static SilentScope midlet = null;
    /**
     * Command waiting for the game thread. Only the latest command before each frame is kept, and
     * the displayable is cached with it.
     */
    private Command cacheCommand;
    private Displayable cacheDisplayable;
    private boolean soundAvailable;
    private boolean soundInQueue;
    private int soundOnQueue;

    /**
     * Time of the last started sound, compared in playAudio.
     */
    private long timeOfLastPlayAudioCall;

    /**
     * Each map block is 3x3 cells. blockCells[block*9 + row*3 + col] gives the cell type, which
     * picks the tile drawing in updateGame and indexes cellCover.
     */
    private static byte[] blockCells={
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

    /**
     * Sixteen ascending ratios scaled by 1000. The arrow code finds the first entry greater than
     * 1000*dx/dy to pick one of sixteen directions within a quadrant.
     */
    private static short[] tanTable={
            49,  148,  250,  357,  472,
            599,  741,  906, 1103, 1348,
            1668, 2114, 2794, 3992, 6741, 20355};

    /**
     * One row per story stage: six groups of eight values copied into enemy fields 0-7 at stage
     * setup (x, y, left, top, right, bottom limits, starting countdown, kind).
     */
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

    /**
     * Same layout as allLevelsMap: block index = (cellY/3)*24 + cellX/3, and the value picks a row
     * of blockCells.
     */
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

	// 32 x/y offsets around a circle
	private byte[][] arrowOffsets = {
			{ -4, -23 }, { 0, -22 }, { 2, -21 }, { 6, -19 }, { 9, -16 },
			{ 11, -13 }, { 13, -10 }, { 14, -8 }, { 15, -4 }, { 14, 0 },
			{ 13, 2 }, { 11, 6 }, { 8, 9 }, { 5, 11 }, { 2, 13 }, { 0, 14 },
			{ -4, 15 }, { -8, 14 }, { -10, 13 }, { -14, 11 }, { -17, 8 },
			{ -19, 5 }, { -21, 2 }, { -22, 0 }, { -23, -4 }, { -22, -8 },
			{ -21, -10 }, { -19, -14 }, { -16, -17 }, { -13, -19 },
			{ -10, -21 }, { -8, -22 }
	};

	/**
	 * Ten spawn positions in 8-unit steps for modes 1-4; a slot gets point*8, so {22, 24} places
	 * it at (176, 192).
	 */
	private byte[][] spawnPoints = {
			{ 14, 9 }, { 22, 9 }, { 30, 9 }, { 38, 9 }, { 46, 9 }, { 54, 9 },
			{ 14, 24 }, { 22, 24 }, { 46, 24 }, { 54, 24 }
	};

	/**
	 * Indexed by cell type; non-zero means cover. An enemy standing on cover cannot hurt the
	 * player, and a story-mode shot aimed at cover never hits.
	 */
	private byte[] cellCover = {
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			1, 1, 0, 1,
			1, 1, 0, 0,
			0, 0, 0
	};
    /**
     * Live bitmask of held keys. It is written by keyPressed/keyReleased on the event thread and
     * copied once per frame by readKeys.
     */
    protected int keyState;

/**
 * Localised UI text from ULang, indexed by number everywhere. It stays null until initialise
 * fetches it.
 */
private String[] silentScopeStrings;

	/**
	 * Per-group loaded flags. loadPngsFromBinFile returns early when its group's flag is set, and
	 * the delete methods clear them.
	 */
	boolean commonImagesLoaded=false;
   boolean othermodesImagesLoaded=false;
   boolean level1ImagesLoaded=false;
   boolean level3ImagesLoaded=false;
   boolean level4ImagesLoaded=false;
   boolean commonstoryImagesLoaded=false;
   boolean titleImagesLoaded=false;

	// key codes: * * 5 2 8 7 3 6 * *
	private int[] cheatCode = {42, 42, 53, 50, 56, 55, 51, 54, 42, 42};
	/**
	 * Position reached in cheatCode.
	 */
	private int cheatCodeIndex = 0;
	/**
	 * While set, being hit or shooting a kind-3 story figure costs no life, and the countdown
	 * timer stops.
	 */
	private boolean isCheatModeActive = false;
	/**
	 * Requests a one-frame white flash at the end of updateGame, used when the cheat toggles.
	 */
	private boolean flashScreen = false;
	private boolean hasCheatCodeTimedOut = false;
	
	// The cheat code expires 60 days after a fixed start time
	private void CheckForCheatCodeTimeOut () {
		// A clock set before the start time disables the sequence too. 5184000000 ms equals
		// 1000*60*60*24*60, the value also held in CHEAT_CODE_TIMEOUT_INTERVAL.
		if (System.currentTimeMillis() > 1120511338000L ) {
			if ((System.currentTimeMillis() - 1120511338000L) > 5184000000L) {
				hasCheatCodeTimedOut = true;
			}
		} else {
			hasCheatCodeTimedOut = true;
		}
	}
	
	/**
	 * Matches key codes one at a time. A wrong key restarts at index 0 without being tested as a
	 * new first key, so * * * ends at index 0: the third * is checked against the third entry and
	 * resets.
	 */
	private void AddKeyToCheatCodeSequence (int keyCode) {
		if (hasCheatCodeTimedOut) return;
		if (cheatCode[cheatCodeIndex] == keyCode) {
			// Reached end of cheat code sequence
			if (cheatCodeIndex == (cheatCode.length - 1)) {
				// The same sequence entered again turns cheat mode back off.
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
	
	/**
	 * Reports true once per change of storyModeStage or gamemodeSelectedInMenu and records both as
	 * seen, so a frame where both changed still yields a single true.
	 */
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

	/**
	 * Called at the start of run with languageSelection. ULang has to exist before initialise
	 * reads strings from it.
	 */
	public void startGame(int language0) {
		preClearScreen = true;
		lang = new ULang(language0);
	}

	private void setSoftKeyTo(int s) {
		currentSoftKey = s;
	}

	/**
	 * Sends the label only when the index changed since the last send, so the states can call it
	 * every frame without cost.
	 */
	private void repaintSoftKey(Graphics g) {
		if (currentSoftKey != prevSoftKey) {
			ULang.setSoftLabel(this, 1, silentScopeStrings[currentSoftKey]);
			prevSoftKey = currentSoftKey;
		}
	}
	
	/**
	 * Shows string 4 but records currentSoftKey as already sent, so a later setSoftKeyTo with the
	 * same index sends nothing.
	 */
	private void clearSoftKey() {
		if (currentSoftKey != prevSoftKey) {
			ULang.setSoftLabel(this, 1, silentScopeStrings[4]);
			prevSoftKey = currentSoftKey;
		}
	}

	private void useGameMap(int s) {
		if (s == ALL_LEVELS_MAP) {
			currentGameMap = allLevelsMap;
		} else {
			currentGameMap = stage4Map;
		}
	}

	/**
	 * Reads one unsigned count byte, then for each image a big-endian 16-bit length and that many
	 * PNG bytes, decoding image n into slot n of the group chosen by arrayID (0 common, 1
	 * othermodes, 2 level1, 3 level3, 4 level4, 5 commonstory, 6 title). It returns true at once
	 * if the group is already loaded, and prints the trace and returns false on any read or decode
	 * error.
	 */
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
				// DataInputStream.readShort reads the high byte first.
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

	/**
	 * Nulls every per-level group, leaving common and title in place, so the images can be
	 * collected. Clearing the flags makes the next loadPngsFromBinFile read them again.
	 */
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
	
	/**
	 * Frees the title images; mainMenuOptionWasSelected reloads them before returning to the
	 * title.
	 */
	void deleteTitleImages() {
		if (titleImagesLoaded) {
			for (int erasePNGs = 0; erasePNGs < title.length; erasePNGs ++) {
				title[erasePNGs] = null;
			}
			titleImagesLoaded = false;
		}
	}
	
	/**
	 * Frees the common images; called only when the game exits.
	 */
	void deleteCommonImages() {
		for (int erasePNGs = 0; erasePNGs < common.length; erasePNGs ++) {
			common[erasePNGs] = null;
		}
		commonImagesLoaded = false;
	}

	/**
	 * One-time setup run on the game thread before the loop. Between steps it bumps the progress
	 * bar and forces a synchronous repaint, so the loading screen moves during blocking work. The
	 * order matters: strings must come from lang before the text areas are built, and the common
	 * and commonstory images must be loaded before their sizes are read.
	 */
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
		// Centres a 180-pixel area, e.g. (240 - 180) / 2 = 30 on a 240-wide canvas.
		backBufferXOffset = (this.getWidth() - 180)/2;
		backBufferYOffset = (this.getHeight() - 180)/2;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		// No key bit from before setup may carry into the first frame.
		frameKeys = menuKeys = cursorKeys = numpadKeys = deviceControlKeyState =
				prevDeviceControlKeyState = 0;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		// "snd" record: 1 means off, 2 means on, and 0 (no record yet) defaults to on and writes 2
		// so later starts find a stored value.
		if (this.accessRecord(true, "snd", 0x0) == 1) {
			this.soundEnabled = false;
		} else if (this.accessRecord(true, "snd", 0x0) == 2) {
			this.soundEnabled = true;
		} else if (this.accessRecord(true, "snd", 0x0) == 0) {
			this.soundEnabled = true;
			this.accessRecord(false,"snd", 2);
		}

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.stage4InUse = false;
		// updateGame then moves 0 to 1, load() moves 1 to 13 and 13 to 15, so the title appears
		// after two loading frames.
		this.setGameState(0);
		statePhase = 0;
		startTime = System.currentTimeMillis();
		stateDeadline  = 0;

		nextFrameTime = System.currentTimeMillis();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		// Seeding with the start time gives a different spawn sequence each run.
		rnd         = new Random(startTime);
		continueSelected     = true;
		sten = 2;
		scrollSpeed   = 0;
		prevGameplayMode = -1;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		pa  = false;
		highlightPulse = 0;
		lastTrack = 0;
		isPlay = false;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		this.singleTrack = new SingleTrack(this, MUSIC_FILE);

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		// From here on paint can draw soft key labels, and every UTextArea below needs these
		// strings.
		silentScopeStrings = lang.getLangResources().silentScopeStrings;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		// Lets the loading states draw their text once gameLoaded is also set.
		allowPaint = true;

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		// common, title and commonstory are loaded here; commonstory is needed only long enough to
		// read the boss widths and is dropped again by deleteGameImageArrays below.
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

		// Reads from commonstory slots 0 and 1; a failed load would leave them null and this would
		// throw.
		img_commonstory_boss1_width = commonstory[0].getWidth();
		img_commonstory_boss2_width = commonstory[1].getWidth();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		deleteGameImageArrays();

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();

		// Panel height is the larger of icon-plus-one-line and two lines: a 12-pixel icon with a
		// 14-pixel font gives 26 against 28, so 28, then +2 below makes 30.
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

		// Trims the text area to whole lines: 180 % 14 = 12, so the visible height is 168, exactly
		// 12 lines.
		int instructionsScrollAmount =
				(BUFFER_HEIGHT) % uFont.getHeight();
		instructionsTextArea = new UTextArea();
		// Only the instructions area gets the title image group.
		instructionsTextArea.init(uFont, silentScopeStrings[18], 5, 0,
				BUFFER_WIDTH - 10,
				(BUFFER_HEIGHT) - instructionsScrollAmount,
				(BUFFER_HEIGHT),
				(BUFFER_WIDTH)/2, true, title);

		// Height left after one bottom line and two 1-pixel margins: (180 - 1) - 14 - 1 = 164, and
		// 164 % 14 = 10 is trimmed so briefings also show whole lines.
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
		// Missions 2 and 4 narrow their text by the boss portrait width plus 3, leaving room for
		// the portrait drawn at the right edge in state 4.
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

		// Fixed width of five digits plus a space, so the timer box keeps one size while the
		// digits change.
		timeTextWidth = uFont.stringWidth(" 00000");

		this.loadingScreen.currentTick += 2;
		repaint();
		this.serviceRepaints();
		// Marks setup as done; run skips initialise when this is already true.
		isRunning = true;

		// From now on paint draws game frames instead of the progress bar.
		this.loadingScreen.isPainting = false;
		this.loadingScreen.drawBar = false;
		// </editor-fold>
	}

	/**
	 * Game thread body: one-time setup, then a loop that handles cached commands, paces frames to
	 * 60 ms, gathers keys, runs pending loads and repaints synchronously. When the loop ends it
	 * blanks the screen, frees all images and destroys the midlet.
	 */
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
		nextFrameTime = 0L;

		while (isRunning) {
			// Commands are handled here, between frames, so menu state never changes in the middle
			// of an updateGame.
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

			// Sleeps until nextFrameTime, but never longer than one frame. showNotify sets
			// nextFrameTime to 0, so the first frame after returning does not wait.
			if (nextFrameTime > currentTimeMillis) {
				try {
					Thread.sleep((nextFrameTime - currentTimeMillis) >
							frameDuration ?
							frameDuration :
							(nextFrameTime - currentTimeMillis));
				} catch (Exception ex) {
				}
			}

			// The deadline is taken right after waking, so an iteration lasts about 60 ms when the
			// work fits, and a late frame starts the next one at once without trying to catch up.
			nextFrameTime = System.currentTimeMillis()+frameDuration;

			readKeys();
			// menuKeys is merged after the held-direction bits, so screens see a fire bit from
			// either source.
			this.frameKeys = this.cursorKeys | this.numpadKeys;
			this.frameKeys |= this.menuKeys;

			// The fire bit in numpadKeys fires once: it reaches frameKeys for this frame and is
			// cleared here, and readKeys sets it again only on a new press.
			if ((this.numpadKeys & 0x00000010) != 0) {
				this.numpadKeys &= ~0x00000010;
			}

			this.menuKeys = 0;

			// Advances the vibration counter set by a damage flash until it wraps back to 0.
			if (vibrationTimer > 0 && vibrationEnabled) {
				if (vibrationTimer < 0x05) {
					vibrationTimer++;
				} else {
					vibrationTimer = 0;
				}
			}

			// Loading states run load() here on the game thread, outside paint.
			if (gameState == 1 || gameState == 13
					|| gameState == 14) {
				load();
			}

			// After a game has started, a stage or mode change reloads level images; in the mode
			// menu this happens only on the first change after entering it.
			if (hasGameLevelChanged() && aGameHasBeenStarted) {
				if (gameState != 12) {
					loadAppropriateImages(storyModeStage,
							this.gamemodeSelectedInMenu);
				} else if (firstTimeInGameModeMenu) {
					loadAppropriateImages(storyModeStage,
							this.gamemodeSelectedInMenu);
					firstTimeInGameModeMenu = false;
				}
			}

			// serviceRepaints blocks until paint has run, so this frame's updateGame finishes
			// before the next iteration.
			repaint();
			serviceRepaints();
		}

		// State 16 paints a blank buffer as the last frame before exit.
		this.setGameState(16);
		repaint();
		serviceRepaints();
		this.exitGame();
		midlet.notifyDestroyed();
		// </editor-fold>
	}

	/**
	 * Accepts stage 0-3 and mode 0-4 only. Story stage 1 returns without freeing, so it keeps
	 * whatever groups are loaded, which after stage 0 are level1 and commonstory. Otherwise it
	 * frees all level groups and loads the stage's group plus commonstory, or othermodes for any
	 * non-story mode.
	 */
	void loadAppropriateImages(int stage, int mode) {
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

	/**
	 * Sizes the buffer from the canvas, creates the fonts and the off-screen image, and registers
	 * itself as command listener. The heavier setup waits for initialise on the game thread.
	 */
	SilentScopeCore(SilentScope midlet) {
		CHEAT_CODE_DOB = 1120511338000l;
		// 1000*60*60*24*60 = 5184000000 ms.
		CHEAT_CODE_TIMEOUT_INTERVAL = 1000l * 60l * 60l * 24l * 60l;
		// 60 days in milliseconds

		preClearScreen = false;
		// Different starting values force the first repaintSoftKey to send a label.
		currentSoftKey = 4;
		prevSoftKey = 5;
		backBufferXOffset = 0;
		backBufferYOffset = 0;
		paintLoadingMessage = false;
		timeTextWidth = 0;
		loading = new String[] { "LOADING", "Chargement", "Caricando...",
				"Cargando", "Laden..." };
		languageSelection = 0;
		softKeyLabels = new String[][] { { "EXIT", "SELECT" }, { "SORTIR", "CHOISIR" },
				{ "ESCI", "SELEZIONA" }, { "SALIR", "ELEGIR" },
				{ "BEENDEN", " W\u00c4HLEN" } };
		fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM);
		firstTimeInGameModeMenu = true;
		// Per-stage tables indexed by storyModeStage 0-3.
		stageEnemyCounts = new byte[] { 5, -1, 6, -1 };
		stageTimeLimits = new short[] { 2000, 2500, 2000, 3000 };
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

		// Canvas size capped at 180 in each direction; the same cap defines the image size below.
		BUFFER_WIDTH = this.getWidth();
		BUFFER_HEIGHT = this.getHeight();
		BUFFER_WIDTH = BUFFER_WIDTH > 180 ? 180 : BUFFER_WIDTH;
		BUFFER_HEIGHT = BUFFER_HEIGHT > 180 ? 180: BUFFER_HEIGHT;

		// Decided once per start; the clock is not checked again later.
		CheckForCheatCodeTimeOut();

		// The fonts are created once; uFont draws all game text and softkeyFont the soft key bar.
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

		// Half the unused canvas on each side, so the buffer is centred.
		BUFFER_OFFSET_X = (REAL_SCREEN_WIDTH - BUFFER_WIDTH) / 2;
		BUFFER_OFFSET_Y = (REAL_SCREEN_HEIGHT - BUFFER_HEIGHT) / 2;

		doubleBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);

		g = doubleBuffer.getGraphics();

		ACTUAL_SCREEN_WIDTH  = this.getWidth();
		ACTUAL_SCREEN_HEIGHT = this.getHeight();

		// Integer division truncates toward zero, so a 176-wide buffer gives (176 - 180) / 2 = -2.
		xOffset = (short)((BUFFER_WIDTH - GAME_SCALE_WIDTH) / 2);
		yOffset = (short)((BUFFER_HEIGHT - GAME_SCALE_HEIGHT) / 2);

		// Commands come back through commandAction, which only caches them for run.
		this.setCommandListener(this);
		this.vibrationTimer = 0;
	}

	/**
	 * Zeroing the frame deadline makes run skip its next sleep.
	 */
	public void showNotify() {
		this.nextFrameTime = 0;
	}

	/**
	 * Stops sound, clears held keys so none stays latched while the canvas is hidden, and moves
	 * active play (state 5) to the in-game options menu (18), so play is paused on return.
	 */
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


    /**
     * Three paths: a clear-only frame after any state change, the loading screen, or a game frame
     * that runs updateGame into the buffer, copies it centred with black borders and draws the
     * soft key bar at the bottom.
     */
    public void paint(Graphics g)
    {
        // Returns without drawing the game, so this frame runs no game logic either.
        if(preClearScreen)
        {
            preClearScreen = false;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }


        // The loading screen draws itself while it is active
        if(loadingScreen.isPainting)
        {
            // uFont is created in the constructor, so the check only guards the earliest paints.
            if (uFont != null) g.setFont(uFont.getFont());
            loadingScreen.forceRepaint(g, uFont, loading[languageSelection]);
        }
        else
        {
            // Plain loading message with the soft key divider at the same height drawSoftKeys
            // uses.
            if(paintLoadingMessage)
            {
                // Black screen with the centered loading text and a line above the softkey area
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, getWidth(), getHeight());
                uFont.setTextColor(0xFFFFFF);
                uFont.drawString(g, loading[languageSelection], getWidth()/2 - uFont.stringWidth(loading[languageSelection])/2,
                        BUFFER_HEIGHT/2 - uFont.getHeight()/2 + BUFFER_OFFSET_Y);
                g.setColor(255, 255, 255);
                g.drawLine(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1,
                        getWidth(), REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1);
            }
            else
            {
                // Update the game, then render the buffer
                updateGame();

                g.setColor(0, 0, 0);

                // Fill the black area around the buffer
                if(BUFFER_OFFSET_Y != 0)
                {
                    // Top and bottom bars, each BUFFER_OFFSET_Y high, surround the centred buffer.
                    g.fillRect(0, 0, REAL_SCREEN_WIDTH, BUFFER_OFFSET_Y);
                    g.fillRect(0, BUFFER_HEIGHT+BUFFER_OFFSET_Y,
                        REAL_SCREEN_WIDTH, BUFFER_OFFSET_Y);
                }
                if(BUFFER_OFFSET_X != 0)
                {
                    g.fillRect(0, BUFFER_OFFSET_Y, BUFFER_OFFSET_X, BUFFER_HEIGHT);
                    g.fillRect(BUFFER_OFFSET_X+BUFFER_WIDTH, BUFFER_OFFSET_Y, BUFFER_OFFSET_X, BUFFER_HEIGHT);
                }

                // Paint the buffer on screen
                g.drawImage(doubleBuffer,
                        BUFFER_OFFSET_X, BUFFER_OFFSET_Y, Graphics.LEFT|Graphics.TOP);



                // Two black side rectangles left and right of the buffer
                g.setColor(0, 0, 0);
                // This second pair of side fills spans rows 0 to BUFFER_HEIGHT, starting at y 0
                // rather than at BUFFER_OFFSET_Y.
                g.fillRect(
                        0,
                        0,
                        (getWidth() - BUFFER_WIDTH)/2,
                        BUFFER_HEIGHT);
                g.fillRect(
                        (getWidth() - BUFFER_WIDTH)/2 + BUFFER_WIDTH,
                        0,
                        (getWidth() - BUFFER_WIDTH)/2,
                        BUFFER_HEIGHT);

                // silentScopeStrings is null before initialise fetches it, so no label is drawn
                // then.
                drawSoftKeys(g, silentScopeStrings == null ? null : silentScopeStrings[currentSoftKey]);
            }
        }
    }

  /**
   * Advances and draws one frame of the current state into the buffer. States: 0 start, 1/13/14
   * loading, 2 main menu, 3 stage setup, 4 briefing, 5 play, 6 stage clear, 7 results, 8
   * instructions, 9 time up, 10 lives gone, 11 continue prompt, 12 mode menu, 15 title, 16 exit
   * blank, 17 options, 18 in-game options, 20 message screen. After the switch, states 4-6 get the
   * clock logic and the status panel.
   */
  void updateGame() {
    if (uFont != null) {
      g.setFont(uFont.getFont());
    }
    // Each frame starts from a black buffer, so every state redraws everything it shows.
    gameTime = System.currentTimeMillis() - startTime;
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
    switch (gameState) {
      case 0:
        setGameState(1);
        break;

      case 1:
      case 13:
      case 14:
        // Loading text shows only after the first main menu frame, so the loading states at
        // startup draw a black buffer.
        if (allowPaint && gameLoaded) {
          drawStringCentered(g, silentScopeStrings[38], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        }
        break;

      case 2:
      {
        if (!gameLoaded) {
          gameLoaded = true;
        }
        // Both set to -1 together with the prev values below, so the first stage and mode chosen
        // next count as a change and trigger an image load.
        storyModeStage = -1;
        gamemodeSelectedInMenu = -1;
        uFont.setTextColor(-1);
        // The story high score is read once per visit to the menu, not every frame.
        if (statePhase == 0) {
          statePhase = 1;
          hiScore = accessRecord(true, "md1", 0);
        }
        // Stops the title music when entering the menu.
        if (isMusicPlaying) {
          stopAudio();
          isMusicPlaying = false;
        }
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }

        g.setColor(255, 255, 255);

        // Four rows packed with 2-pixel gaps and centred vertically by getEvenSpacing.
        drawStringCentered(g, silentScopeStrings[6],
            getEvenSpacing(4, BUFFER_HEIGHT, 1, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[8],
            getEvenSpacing(4, BUFFER_HEIGHT, 2, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[9],
            getEvenSpacing(4, BUFFER_HEIGHT, 3, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[10],
            getEvenSpacing(4, BUFFER_HEIGHT, 4, uFont.getHeight()));
        if (highlightPulse < 6) {
          g.setColor(0, 0, 50 * highlightPulse);
        } else {
          g.setColor(0, 0, 50 * (11 - highlightPulse));
        }
        // The highlight pulse cycles through eleven steps and wraps back to 0.
        highlightPulse = (byte) ((highlightPulse + 1) % 11);

        g.drawRect(
            1,
            getEvenSpacing(4, BUFFER_HEIGHT, mainMenuOptionSelected + 1, uFont.getHeight()),
            BUFFER_WIDTH - 2, uFont.getHeight());
        // Together with the -1 values above, this ensures leaving the menu always reloads images
        // for the chosen game.
        prevStoryModeStage = -1;
        prevGamemodeSelectedInMenu = -1;
        // Level images are freed whenever the menu is shown, so no game's images outlive the game.
        if (gameImageArraysLoaded) {
          deleteGameImageArrays();
        }
        break;
      }

      // Stage setup, done once and left at once. It fills the six slots from enemyData, resets
      // per-stage counters, and moves to the briefing (4) directly when the images needed are
      // already loaded, otherwise through loading state 14, during which run sees the stage change
      // and reloads.
      case 3:
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        // Slot n copies enemyData[stage][n*8 .. n*8+7]: stage 0, slot 5 gets 108, 80, 108, 80,
        // 108, 80, 0, 3, i.e. a kind-3 figure with a zero countdown.
        for (int enemyIndex = 0; enemyIndex < 6; enemyIndex++) {
          int base = enemyIndex * 8;
          for (int field = 0; field < 8; field++) {
            enemies[enemyIndex][field] = enemyData[storyModeStage][base + field];
          }

          // Every slot starts in phase 2 with no walk, so its countdown from enemyData decides
          // when it appears.
          enemies[enemyIndex][8] = 2;
          enemies[enemyIndex][9] = 0;
          enemies[enemyIndex][10] = 0;
        }

        damageFlash = 0;
        statePhase = 0;
        // Non-story modes start at 0 so the first play frame runs a spawn pass.
        enemiesLeft = gameplayMode == 0 ? stageEnemyCounts[storyModeStage]
            : (byte) 0;
        scopeX = 0;
        scopeY = 0;
        scopeShiftX = 0;
        scopeShiftY = 0;
        scopeScrolling = 0;
        // Story uses the stage limit, mode 1 counts down from 60.00, and the other modes count up
        // from 0.
        if (gameplayMode == 0) {
          timer = stageTimeLimits[storyModeStage];
        } else if (gameplayMode == 1) {
          timer = QSTIME;
        } else {
          timer = 0;
        }
        shotPending = false;
        // Back-to-back non-story games keep othermodes loaded, and story stage 1 keeps the earlier
        // stage's groups, so both skip the loading state.
        if (prevGameplayMode > 0 && gameplayMode > 0
            || gameplayMode == 0 && storyModeStage == 1) {
          if (gameplayMode == 0) {
            setGameState(4);
          } else if (gameplayMode == 1) {
            setGameState(4);
          } else if (gameplayMode == 2) {
            setGameState(4);
          } else if (gameplayMode == 3) {
            setGameState(4);
          } else if (gameplayMode == 4) {
            setGameState(4);
          } else {
            setGameState(5);
          }
        } else {
          setGameState(14);
        }
        shotCount = 0;
        hitCount = 0;
        lifeBonuses = 0;
        stageTime = 0;
        bonusMessage = 0;
        bonusMessageTimer = 0;
        // Play starts running with the radar view selected.
        playState = 2;
        prevPlayState = playState;
        viewMode = 1;
        prevViewMode = viewMode;
        // Continues are reset per stage here.
        continuesLeft = CONTINUE_TIMES;
        continueSelected = true;
        targetCount = 0;
        lt = 3;
        break;

      // Briefing. On entry it picks the map (stage4Map only for stage 3, switching back
      // afterwards), sets a 5 s deadline and starts the briefing track; the fire bit starts play.
      case 4:
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        if (statePhase == 0) {
          if (storyModeStage == 3) {
            useGameMap(STAGE_4_MAP);
            stage4InUse = true;
          } else if (stage4InUse) {
            useGameMap(ALL_LEVELS_MAP);
            stage4InUse = false;
          }
          // The deadline is set on entry; fire is what leaves this state.
          stateDeadline = gameTime + 5000L;
          statePhase = 1;
          stopAudio();
          playAudio(1);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
        if (gameplayMode == 1) {
          quickshotBriefingTextArea.paint(g);
        } else if (gameplayMode == 2) {
          timeattackBriefingTextArea.paint(g);
        } else if (gameplayMode == 3) {
          perfectshotBriefingTextArea.paint(g);
        } else if (gameplayMode == 4) {
          popuptargetsBriefingTextArea.paint(g);
        } else if (storyModeStage == 0) {
          mission1BriefingTextArea.paint(g);
        } else if (storyModeStage == 1) {
          mission2BriefingTextArea.paint(g);
        } else if (storyModeStage == 2) {
          mission3BriefingTextArea.paint(g);
        } else if (storyModeStage == 3) {
          mission4BriefingTextArea.paint(g);
        }
        // Boss stages show the boss portrait with body image 4 below it, at the right edge the
        // narrowed text areas leave free.
        if (storyModeStage == 3){
          g.drawImage(commonstory[1],
              BUFFER_WIDTH - img_commonstory_boss2_width - 3,
              BUFFER_HEIGHT / 2 - commonstory[1].getHeight(), Graphics.TOP | Graphics.LEFT);
          g.drawImage(commonstory[4],
              BUFFER_WIDTH - img_commonstory_boss2_width - 3,
              BUFFER_HEIGHT / 2, Graphics.TOP | Graphics.LEFT);
        } else if (storyModeStage == 1) {
          g.drawImage(commonstory[0],
              BUFFER_WIDTH - img_commonstory_boss1_width - 3,
              BUFFER_HEIGHT / 2 - commonstory[0].getHeight(), Graphics.TOP | Graphics.LEFT);
          g.drawImage(commonstory[4],
              BUFFER_WIDTH - img_commonstory_boss1_width - 3,
              BUFFER_HEIGHT / 2, Graphics.TOP | Graphics.LEFT);
        }
        // Leaving the briefing refills boss health and stops the briefing track.
        if ((frameKeys & 0x10) != 0) {
          setGameState(5);
          statePhase = 0;
          bossLife = BOSSLIFE;
          stopAudio();
        }
        break;

      // Play frame. It moves the scope, spawns range targets, steps every enemy through its
      // phases, resolves the shot, then draws either the scope view or the radar view.
      case 5:
      {
        if (currentSoftKey != 5) {
          setSoftKeyTo(5);
          repaintSoftKey(g);
        }
        if (statePhase != 1) {
          statePhase = 1;
        }
        // Set when fire is pressed this frame; it triggers the shot sound after drawing unless the
        // shot was swallowed.
        boolean fired = false;
        if (playState == 2) {
          if (viewMode != prevViewMode) {
            prevViewMode = viewMode;
          }
          // Radar view: the scope moves 4 (story) or 5 steps per frame while a direction is held,
          // and is clamped to the map range.
          if (viewMode == 1) {
            if ((frameKeys & 8) != 0) {
              scopeY += gameplayMode == 0 ? 4 : 5;
              if (scopeY > 38) {
                scopeY = 38;
              }
            }
            if ((frameKeys & 1) != 0) {
              scopeX -= gameplayMode == 0 ? 4 : 5;
              if (scopeX < 0) {
                scopeX = 0;
              }
            }
            if ((frameKeys & 2) != 0) {
              scopeX += gameplayMode == 0 ? 4 : 5;
              if (scopeX > 68) {
                scopeX = 68;
              }
            }
            if ((frameKeys & 4) != 0) {
              scopeY -= gameplayMode == 0 ? 4 : 5;
              if (scopeY < 0) {
                scopeY = 0;
              }
            }
          } else {
            // Scope view: a new one-step scroll starts only when the last one has finished. Left
            // and up change the position at once and start the shift at -blockSize, easing back to
            // 0; right and down ease the shift toward -blockSize and then change the position.
            // Either way the view glides across one step.
            boolean moved = false;
            // Releasing all directions drops the scroll speed back to slow.
            if (scrollSpeed != 0 && (deviceControlKeyState & K_UP) == 0
                && (deviceControlKeyState & K_DOWN) == 0
                && (deviceControlKeyState & K_LEFT) == 0
                && (deviceControlKeyState & K_RIGHT) == 0) {
              scrollSpeed = 0;
            }
            if (scopeScrolling == 0) {
              if ((frameKeys & 8) != 0 && scopeY < 38) {
                scopeScrolling |= 8;
                moved = true;
              }
              if ((frameKeys & 1) != 0 && scopeX > 0) {
                scopeScrolling |= 1;
                scopeX--;
                scopeShiftX = (short) -blockSize;
                moved = true;
              }
              if ((frameKeys & 2) != 0) {
                if (scopeX < 68) {
                  scopeScrolling |= 2;
                }
                moved = true;
              }
              if ((frameKeys & 4) != 0 && scopeY > 0) {
                scopeScrolling |= 4;
                scopeY--;
                scopeShiftY = (short) -blockSize;
                moved = true;
              }
              // Speed rises by one per started scroll, so the first step moves 4 pixels per frame
              // and later held steps move 8.
              if (moved && scrollSpeed < 2) {
                scrollSpeed++;
              }
            }
          }
          // At speed 0 or 1 a 16-pixel story step takes 4 frames; at speed 2 it takes 2, and an
          // 8-pixel step takes 1.
          if (scopeScrolling != 0) {
            if ((scopeScrolling & 8) != 0) {
              scopeShiftY -= scrollSpeed <= 1 ? 4 : 8;
              if (scopeShiftY <= -blockSize) {
                scopeShiftY = 0;
                scopeY++;
                // Each mask clears just that direction's bit: 0xfffffff7 is ~8, 0xfffffffe ~1,
                // 0xfffffffd ~2 and 0xfffffffb ~4.
                scopeScrolling &= 0xfffffff7;
              }
            }
            if ((scopeScrolling & 1) != 0) {
              scopeShiftX += scrollSpeed <= 1 ? 4 : 8;
              if (scopeShiftX >= 0) {
                scopeShiftX = 0;
                scopeScrolling &= 0xfffffffe;
              }
            }
            if ((scopeScrolling & 2) != 0) {
              scopeShiftX -= scrollSpeed <= 1 ? 4 : 8;
              if (scopeShiftX <= -blockSize) {
                scopeShiftX = 0;
                scopeX++;
                scopeScrolling &= 0xfffffffd;
              }
            }
            if ((scopeScrolling & 4) != 0) {
              scopeShiftY += scrollSpeed <= 1 ? 4 : 8;
              if (scopeShiftY >= 0) {
                scopeShiftY = 0;
                scopeScrolling &= 0xfffffffb;
              }
            }
          }
          // Range modes refill every slot at once when no good target is left. The number of slots
          // that spawn grows with progress: mode 1 with 12 hits fills slots below 2 + 12/5 = 4.
          if (gameplayMode > 0) {
            takenSpawnPoints = 0;
            if (enemiesLeft == 0) {
              for (int slot = 0; slot < 6; slot++) {
                boolean spawn = false;
                if (gameplayMode == 1) {
                  spawn = slot < 2 + hitCount / 5;
                } else if (gameplayMode == 2) {
                  spawn = slot < 4 + hitCount / 10;
                } else if (gameplayMode == 3) {
                  spawn = slot < 2 + hitCount / 5;
                } else if (gameplayMode == 4) {
                  // Popup targets start with one slot, add one per 5 targets, and stop spawning
                  // after CLEARNUM targets.
                  spawn = slot < 1 + targetCount / 5 && targetCount < CLEARNUM;
                }
                if (spawn) {
                  if (gameplayMode == 1) {
                    // Even kinds are targets and odd kinds decoys. Math.abs folds the negative
                    // remainders: for slot 0, nextInt % 2 * 2 is -2, 0 or 2, giving 0 or 2; for
                    // slot 1, adding 1 gives -1, 1 or 3, so 1 or 3. Slot 0 is always a target and
                    // slot 1 always a decoy.
                    enemies[slot][7] = (short) Math.abs(slot > 1 ? rnd.nextInt() % 4
                        : rnd.nextInt() % 2 * 2 + slot);
                  } else if (gameplayMode == 2) {
                    enemies[slot][7] = (short) Math.abs(slot <= 1 ? rnd.nextInt() % 2 * 2 + slot
                        : rnd.nextInt() % 3 == 0 ? rnd.nextInt() % 2 * 2
                            : rnd.nextInt() % 2 * 2 + 1);
                  } else if (gameplayMode == 3) {
                    // Perfect-shot mode gives slot 0 an even kind and every other slot an odd
                    // kind, so one target appears among decoys.
                    enemies[slot][7] = (short) Math.abs(slot < 1 ? rnd
                        .nextInt() % 2 * 2 : rnd.nextInt() % 2 * 2 + 1);
                  } else if (gameplayMode == 4) {
                    // Popup mode only ever spawns even kinds, i.e. targets.
                    enemies[slot][7] = (short) Math.abs(rnd.nextInt() % 2 * 2);
                  }
                  // Only targets count toward enemiesLeft, so the next spawn pass waits for them,
                  // not for decoys.
                  if (enemies[slot][7] % 2 == 0) {
                    enemiesLeft++;
                    targetCount++;
                  }
                  // A fresh target starts in phase 2 with a zero countdown, so it moves to phase 3
                  // on its next update.
                  enemies[slot][8] = 2;
                  enemies[slot][6] = 0;
                  byte spawnPoint;
                  // pick a spawn point that is not taken yet
                  do {
                    // At most six slots take points from ten per pass, and the mask is reset
                    // before each pass, so a free point always exists and the loop ends.
                    spawnPoint = (byte) Math.abs(rnd.nextInt() % 10);
                  } while ((takenSpawnPoints & 1 << spawnPoint) != 0);
                  takenSpawnPoints |= 1 << spawnPoint;
                  // Spawn points are in 8-unit steps, matching blockSize 8 in these modes.
                  enemies[slot][0] = (short) (spawnPoints[spawnPoint][0] * 8);
                  enemies[slot][1] = (short) (spawnPoints[spawnPoint][1] * 8);
                  enemies[slot][9] = 0;
                  enemies[slot][10] = 0;
                  // Vertical limits equal the spawn y, so range targets never walk vertically;
                  // after more than 10 targets they may also walk up to 16 units left or right.
                  enemies[slot][3] = enemies[slot][5] = enemies[slot][1];
                  if ((gameplayMode == 1 || gameplayMode == 2
                      || gameplayMode == 3 || gameplayMode == 4)
                      && targetCount > 10) {
                    enemies[slot][2] = (short) (enemies[slot][0] - 16);
                    enemies[slot][4] = (short) (enemies[slot][0] + 16);
                  } else {
                    enemies[slot][2] = enemies[slot][4] = enemies[slot][0];
                  }
                } else {
                  // Slots not spawned this pass become inactive.
                  enemies[slot][8] = 0;
                }
              }

            }
          }
          // Scope centre in world units: story uses 16-unit steps plus 24, other modes 8-unit
          // steps plus 16. The shift is subtracted because it runs negative while scrolling: story
          // scopeX 3 with shift -4 gives 48 + 4 + 24 = 76.
          int aimX = gameplayMode != 0 ? scopeX * 8 - scopeShiftX + 16
              : scopeX * 16 - scopeShiftX + 24;
          int aimY = gameplayMode != 0 ? scopeY * 8 - scopeShiftY + 16
              : scopeY * 16 - scopeShiftY + 24;
          // Every fresh fire press counts as a shot, hit or not, which feeds accuracy and mode 3's
          // miss count.
          if ((frameKeys & 0x10) != 0) {
            shotCount++;
            fired = true;
            shotPending = true;
          }
          // Slots run from 5 down to 0; a hit clears shotPending, so where figures overlap the
          // higher slot takes the shot.
          for (int e = 5; e >= 0; e--) {
            if (enemies[e][8] == 0) {
              continue;
            }
            // Every active phase counts down by 4 per frame, so a countdown of 120 lasts 30
            // frames.
            enemies[e][6] -= 4;
            // When the hit blink ends, the slot goes inactive, except a story boss, which returns
            // to phase 5 with 50 ticks and, if its life is used up, sets enemiesLeft to 0 so the
            // stage ends.
            if (enemies[e][8] == 1) {
              if (enemies[e][6] <= 0) {
                enemies[e][8] = 0;
                if (enemies[e][7] == 1 && gameplayMode == 0) {
                  if (bossLife <= 0) {
                    enemiesLeft = 0;
                  }
                  enemies[e][8] = 5;
                  enemies[e][6] = 50;
                } else if (enemies[e][7] == 0
                    || (gameplayMode > 0 && enemies[e][7] % 2 == 0)) {
                  enemiesLeft--;
                  if (enemiesLeft <= 0 && gameplayMode == 4
                      && targetCount >= CLEARNUM) {
                    setGameState(7);
                    statePhase = 0;
                  }
                }
              }
              // In story mode a hit figure that is not a living boss skips movement, firing and
              // shot tests for this frame.
              if ((enemies[e][7] != 1 || bossLife <= 0)
                  && gameplayMode == 0) {
                continue;
              }
            }
            // A waiting figure whose slot number equals the number already cleared is cut to at
            // most 24 ticks, so it appears soon after a kill: with 5 to clear and 3 left, slot 2
            // is hurried.
            if (enemies[e][8] == 2) {
              if (stageEnemyCounts[storyModeStage] - enemiesLeft == e
                  && enemiesLeft > 0 && e != 0 && enemies[e][6] > 24) {
                enemies[e][6] = 24;
              }
              // Appearing starts a 24-tick phase 3, which the radar draws as a shrinking box.
              if (enemies[e][6] <= 0) {
                enemies[e][8] = 3;
                enemies[e][6] = 24;
                // Kind-3 figures appear silently in story mode; every range target plays the
                // alert.
                if (enemies[e][7] != 3 && gameplayMode == 0 || gameplayMode > 0) {
                  if (System.currentTimeMillis() > audioPrevTime + 250L) {
                    playAudio(2);
                  }
                  audioPrevTime = System.currentTimeMillis();
                }
              }
            } else if (enemies[e][8] == 3 && enemies[e][6] <= 0) {
              // Phase 3 leads to phase 4 for 120 ticks.
              enemies[e][8] = 4;
              enemies[e][6] = 120;
            }
            // Phase 5 countdown shortens by 20 per stage: stage 3 gets 250 - 60 = 190.
            if (enemies[e][8] == 4 && enemies[e][6] <= 0) {
              enemies[e][8] = 5;
              enemies[e][6] = (short) (250 - storyModeStage * 20);
            }
            // In range modes only targets move on to firing; decoys stay in phase 5. The boss gets
            // a 70-tick phase 6 and others 150.
            if (enemies[e][8] == 5
                && enemies[e][6] <= 0
                && (gameplayMode == 0 || (enemies[e][7] % 2 == 0 && gameplayMode > 0))) {
              enemies[e][8] = 6;
              if (enemies[e][7] == 1) {
                enemies[e][6] = 70;
              } else {
                enemies[e][6] = 150;
              }
            }
            // Story firing by kinds 0 and 1 only. The enemy's cell (x + 12, y + 8, each over 16)
            // is looked up: at (300, 176) it is cell (19, 11), block 3*24 + 6 = 78, cell map[78]*9
            // + 2*3 + 1. On cover the shot is held back 100 ticks; otherwise the player loses a
            // life and the figure waits 1000 ticks, or the boss returns to phase 5 with 200.
            if (enemies[e][8] == 6 && gameplayMode == 0
                && enemies[e][6] <= 0 && enemies[e][7] <= 1) {
              int cellX = (enemies[e][0] + 12) / 16;
              int cellY = (enemies[e][1] + 8) / 16;
              int blockIndex = (cellY / 3) * 24 + cellX / 3;
              int cellIndex = currentGameMap[blockIndex] * 9 + cellY % 3 * 3 + cellX % 3;
              if (cellCover[blockCells[cellIndex]] != 0) {
                enemies[e][6] = 100;
              } else {
                if (enemies[e][7] == 1) {
                  enemies[e][6] = 200;
                  enemies[e][8] = 5;
                } else {
                  enemies[e][6] = 1000;
                }
                damageFlash += 8;
                if (!isCheatModeActive) {
                  lives--;
                }
                if (!dontPlayNextFireSound) {
                  playAudio(0);
                }
              }
            }
            // A firing popup target clears enemiesLeft, which makes the next frame refill all
            // slots, and after CLEARNUM targets ends the run.
            if (enemies[e][8] == 6 && gameplayMode == 4) {
              enemiesLeft = 0;
              if (targetCount >= CLEARNUM) {
                setGameState(7);
                statePhase = 0;
              }
            }
            // shotPending is checked per slot, so one shot can only be taken by one figure.
            if (shotPending) {
              // The press that resumed play is dropped here without a hit test.
              if (dontPlayNextFireSound) {
                dontPlayNextFireSound = false;
                shotPending = false;
                fired = false;
              } else {
                // Aim cell uses the same block lookup as enemy cells, with aim coordinates over
                // 16.
                int aimCellX = aimX / 16;
                int aimCellY = aimY / 16;
                int aimBlockIndex = (aimCellY / 3) * 24 + aimCellX / 3;
                int aimCellIndex = currentGameMap[aimBlockIndex] * 9 + aimCellY % 3 * 3 + aimCellX % 3;
                // Story figures are hit within a 16x48 box starting 4 units in, and never when the
                // aim cell is cover. Range targets are hit within a 20x24 box, only where (aimX -
                // 112)/32 is even and aimX < 464: aimX 150 gives 38/32 = 1, odd, so no hit.
                if ((cellCover[blockCells[aimCellIndex]] == 0 || gameplayMode > 0)
                    && enemies[e][8] != 1
                    && (aimX >= enemies[e][0] + 4 && aimX < enemies[e][0] + 20
                        && aimY >= enemies[e][1]
                        && aimY < enemies[e][1] + 48 && gameplayMode == 0 || aimX >= enemies[e][0]
                        && aimX < enemies[e][0] + 20
                        && aimY >= enemies[e][1]
                        && aimY < enemies[e][1] + 24
                        && gameplayMode > 0
                        && (aimX - 112) / 32 % 2 == 0 && aimX < 464)) {
                  if (gameplayMode == 0) {
                    // In story mode, shooting kind 3 or higher costs a life (unless cheat mode is
                    // on) and flashes, instead of scoring.
                    if (enemies[e][7] >= 3) {
                      if (!isCheatModeActive) {
                        lives--;
                      }
                      damageFlash += 8;
                    } else {
                      // Earlier hits pay more: 3 points in phases 2-3, 2 in phase 4, 1 later.
                      int points = 1;
                      switch (enemies[e][8]) {
                        case 2:
                        case 3:
                          points = 3;
                          break;

                        case 4:
                          points = 2;
                          break;

                        default:
                          break;
                      }
                      // head shot
                      if (aimX >= enemies[e][0] + 10
                          && aimX < enemies[e][0] + 14
                          && aimY >= enemies[e][1] + 4
                          && aimY <= enemies[e][1] + 8) {
                        // A head shot doubles the points. On a boss it pays 10 per remaining life
                        // and kills it at once: with 4 lives left that is +40, and bossLife
                        // becomes -1.
                        points *= 2;
                        if (enemies[e][7] == 1) {
                          score += bossLife * 10;
                          bossLife = -1;
                        }
                        bonusMessage = 2;
                        bonusMessageTimer = 32;
                      }
                      // Boss hits score only through the head-shot and defeat bonuses; a normal
                      // hit also adds 5.00 s to the timer.
                      if (enemies[e][7] != 1) {
                        score += points;
                        timer += 500;
                      }
                    }
                    // Hit figures blink for 32 ticks, i.e. 8 frames, visible only when
                    // (countdown/4) is odd.
                    enemies[e][8] = 1;
                    enemies[e][6] = 32;
                    shotPending = false;
                    hitCount++;
                    if (enemies[e][7] == 1) {
                      bossLife--;
                      if (bossLife <= 0) {
                        score += 20;
                        timer += 500;
                      } else {
                        // A boss still alive blinks for only 16 ticks before resuming.
                        enemies[e][6] = 16;
                      }
                    }
                    continue;
                  }
                  // Range modes: targets and decoys both enter the hit blink.
                  enemies[e][8] = 1;
                  enemies[e][6] = 32;
                  if (enemies[e][7] % 2 == 0) {
                    hitCount++;
                    // Modes 2-4 end after CLEARNUM target hits; mode 1 runs until its timer ends.
                    if ((gameplayMode == 2 || gameplayMode == 3 || gameplayMode == 4)
                        && hitCount >= CLEARNUM) {
                      setGameState(7);
                      statePhase = 0;
                    } else if (gameplayMode == 3 || gameplayMode == 4) {
                      // Perfect-shot and popup scoring zones: +10 inside a 4x9 area at the top
                      // centre, +5 inside an 8x9 area below it, +1 elsewhere; the results show the
                      // score with "00" appended, so +10 appears as 1000.
                      if (aimX >= enemies[e][0] + 6
                          && aimX < enemies[e][0] + 10
                          && aimY >= enemies[e][1]
                          && aimY <= enemies[e][1] + 8) {
                        score += 10;
                      } else if (aimX >= enemies[e][0] + 4
                          && aimX < enemies[e][0] + 12
                          && aimY >= enemies[e][1] + 8
                          && aimY <= enemies[e][1] + 16) {
                        score += 5;
                      } else {
                        score++;
                      }
                    }
                  } else if (gameplayMode == 2) {
                    // Hitting a decoy ends a time-attack run at once; in other range modes it
                    // costs 5.00 s (unless cheating) and a half-length flash.
                    setGameState(7);
                    statePhase = 0;
                  } else if (gameplayMode > 0) {
                    if (!isCheatModeActive) {
                      timer -= 500;
                    }
                    damageFlash += 4;
                  }
                  shotPending = false;
                }
              }
            }
            // In the scope view of story mode, just aiming at a kind-3 figure grants an extra life
            // and 5 points, once per stage.
            if (lifeBonuses == 0 && viewMode == 0 && gameplayMode == 0
                && enemies[e][7] == 3 && aimX >= enemies[e][0] + 4
                && aimX < enemies[e][0] + 20 && aimY >= enemies[e][1]
                && aimY < enemies[e][1] + 48) {
              lives++;
              lifeBonuses++;
              score += 5;
              playAudio(2);
              bonusMessage = 3;
              bonusMessageTimer = 32;
            }
            // When a walk is used up, story figures other than the boss alternate between a random
            // walk and a 64-unit pause; bosses and range targets pick a new walk every time.
            // Directions are 1 down, 2 left, 3 right, 4 up, and 0 stands still.
            if (enemies[e][10] <= 0) {
              if (enemies[e][9] == 0 || enemies[e][7] == 1
                  || gameplayMode != 0) {
                // Math.abs before % keeps the result in 0..4; the -1 and +1 cancel.
                enemies[e][9] = (short) ((Math.abs(rnd.nextInt()) % 5 - 1) + 1);
                switch (enemies[e][9]) {
                  case 1:
                    enemies[e][10] = (short) (enemies[e][5] - enemies[e][1]);
                    break;

                  case 2:
                    // The walk length is the room left to the limit; with no room the walk is
                    // cancelled. A boss walks a random 1-4 eighths of it: 48 units of room gives
                    // 6, 12, 18 or 24.
                    int distance = enemies[e][0] - enemies[e][2];
                    if (enemies[e][7] == 1) {
                      enemies[e][10] = (short) ((distance / 8) * (Math
                          .abs(rnd.nextInt()) % 4 + 1));
                    } else {
                      enemies[e][10] = (short) distance;
                    }
                    break;

                  case 3:
                    enemies[e][10] = (short) (enemies[e][4] - enemies[e][0]);
                    if (enemies[e][7] == 1) {
                      enemies[e][10] = (short) ((enemies[e][10] / 8) * (Math
                          .abs(rnd.nextInt()) % 4 + 1));
                    }
                    break;

                  case 4:
                    enemies[e][10] = (short) (enemies[e][1] - enemies[e][3]);
                    break;

                  default:
                    break;
                }
                if (enemies[e][10] <= 0) {
                  enemies[e][9] = 0;
                }
              } else {
                enemies[e][9] = 0;
                enemies[e][10] = 64;
              }
            }
            // Pixels per frame: 2 for most figures, 3 for a story boss, 6 on stage 3. The same
            // step is subtracted from the walk distance, so it runs out after the planned
            // distance.
            int step = enemies[e][7] != 1 || gameplayMode != 0 ? 2
                : storyModeStage != 3 ? 3 : 6;
            enemies[e][10] -= step;
            switch (enemies[e][9]) {
              case 1:
                enemies[e][1] += step;
                break;

              case 2:
                enemies[e][0] -= step;
                break;

              case 3:
                enemies[e][0] += step;
                break;

              case 4:
                enemies[e][1] -= step;
                break;

              default:
                break;
            }
          }

          // A shot that hit nothing is dropped here, so a miss never carries into the next frame.
          shotPending = false;
          // Story stages end when the count to clear reaches 0, whether through kills or through
          // the boss defeat path.
          if (enemiesLeft == 0 && gameplayMode == 0) {
            statePhase = 0;
            setGameState(6);
          }
          // Target hits alone raise hitCount, so decoy hits count as misses here; three end the
          // run.
          if (gameplayMode == 3 && shotCount - hitCount >= LOSTTIMES) {
            setGameState(7);
            statePhase = 0;
          }
        }
        // Scope view. The window is 48 units square at logical position (scopeX, scopeY + 5) of a
        // 120-unit screen scaled 1.5 to 180, so it moves across the screen as the scope moves;
        // scopeX at most 68 keeps its right edge within 116.
        if (viewMode == 0) {
          if (gameplayMode == 0) {
            // background tiles
            for (int row = 0; row < 4; row++) {
              // Background pass: 4x4 cells around the scope, drawn before the figures.
              for (int col = 0; col < 4; col++) {
                // Cell (scopeX + col, scopeY + row) in map cells: block = row/3 * 24 + col/3, and
                // the cell within the block comes from the remainders.
                int mapIndex = (scopeY + row) / 3 * 24 + (scopeX + col) / 3;
                int cellIndex = currentGameMap[mapIndex] * 9 + (scopeY + row) % 3 * 3 + (scopeX + col) % 3;
                // Each 16-unit cell is placed relative to the window and moved by the scroll
                // shift.
                int tileX = scopeX + col * 16 + scopeShiftX;
                int tileY = scopeY + row * 16 + scopeShiftY;
                // Cell types 1-9, 12 and 16-21 are background; 8, 10, 11 and 13-16 are also drawn
                // in the foreground pass to hide figures behind them.
                switch (blockCells[cellIndex]) {
                  case 1:
                    drawDiagonalCell(g, tileX, tileY, 0x6b6d52, 0x9492ad);
                    break;

                  case 2:
                    setStageColor(g, 0x9492ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 3:
                    drawDiagonalCell(g, tileX, tileY, 0x9492ad, 0xb5b6ad);
                    break;

                  case 4:
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 5:
                    drawDiagonalCell(g, tileX, tileY, 0xb5b6ad, 0x4a4b52);
                    break;

                  case 6:
                    setStageColor(g, 0x4a4b52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 7:
                    drawDiagonalCell(g, tileX, tileY, 0x4a4b52, 0x9492ad);
                    break;

                  case 8:
                    setStageColor(g, 0x2192ff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 9:
                    setStageColor(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 12:
                    setStageColor(g, 0x2192ff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 16:
                    setStageColor(g, 0x2192ff);
                    fillRect(g, tileX + 3 + xOffset, tileY + 5 + yOffset, 13, 16);
                    break;

                  case 17:
                    drawDiagonalCell(g, tileX, tileY, 0x2192ff, 0x848274);
                    break;

                  case 18:
                    drawDiagonalCell(g, tileX, tileY, 0x848274, 0x6b6d52);
                    break;

                  case 19:
                    setStageColor(g, 0x848274);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 20:
                    drawDiagonalCell(g, tileX, tileY, 0x6b6d52, 0x9492ad);
                    break;

                  case 21:
                    drawDiagonalCell(g, tileX, tileY, 0x9492ad, 0x848274);
                    break;

                  default:
                    break;
                }
              }

            }

            // enemy shadows
            for (int e = 0; e < 6; e++) {
              // Inactive figures and the dark half of the hit blink are skipped, as are figures
              // too far from the window.
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0) {
                continue;
              }
              // Offsets relative to the top-left of the window in world units.
              int offsetX = enemies[e][0] - scopeX * 16;
              int offsetY = enemies[e][1] - scopeY * 16;
              if (offsetX <= -42 || offsetX >= 56 || offsetY <= -48 || offsetY >= 56) {
                continue;
              }
              int shadowX = scopeX + offsetX + scopeShiftX;
              int shadowY = scopeY + offsetY + scopeShiftY;
              g.setColor(0);
              // Five rows, each one shorter and one higher, draw a tapering shadow below the
              // figure.
              for (int line = 0; line < 5; line++) {
                fillRect(g, shadowX + 4 + 5 * line + xOffset, shadowY + 5 + yOffset + 46
                    - line, 18 - line, 1);
              }

              fillRect(g, shadowX + 32 + xOffset, shadowY + 5 + 41 + yOffset, 7, 1);
            }

            // enemy sprites
            for (int e = 0; e < 6; e++) {
              // Same visibility rules as the shadows; the right-hand cut-off is tighter.
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0) {
                continue;
              }
              int offsetX = enemies[e][0] - scopeX * 16;
              int offsetY = enemies[e][1] - scopeY * 16;
              if (offsetX <= -24 || offsetX >= 56 || offsetY <= -48 || offsetY >= 56) {
                continue;
              }
              boolean walking = false;
              // The walking frame alternates every 8 units walked.
              if (enemies[e][9] != 0 && (enemies[e][10] / 8 & 1) == 1) {
                walking = true;
              }
              int spriteX = scopeX + offsetX + scopeShiftX;
              int spriteY = scopeY + offsetY + scopeShiftY;
              boolean shooting = false;
              if (enemies[e][8] == 6) {
                shooting = true;
              }
              switch (enemies[e][7]) {
                case 0:
                  // Each figure is drawn in two parts: a head image at +7 and a body image at +27,
                  // each only if that part overlaps the window. Stage 2 uses the level3 images
                  // instead of commonstory, and the firing phase swaps the head image.
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 24 && spriteY < scopeY + 48) {
                    if (!(shooting)) {
                      if (storyModeStage != 2) {
                        // x + (x >> 1) is 1.5x rounded down: x = 21 gives 31.
                        g.drawImage(commonstory[3], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      } else {
                        g.drawImage(level3[0], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      }
                    } else {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[2], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      } else {
                        g.drawImage(level3[1], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      }
                    }
                  }
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 48 && spriteY < scopeY + 24) {
                    if (!(walking)) {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      } else {
                        g.drawImage(level3[3], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      }
                    } else {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      } else {
                        g.drawImage(level3[2], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      }
                    }
                  }
                  break;

                case 1:
                  // The stage-3 boss uses portrait image 1; the stage-1 boss uses image 0 below.
                  if (storyModeStage == 3) {
                    if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                        && spriteY > scopeY - 24 && spriteY < scopeY + 48) {
                      g.drawImage(commonstory[1], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                    }
                    if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                        && spriteY > scopeY - 48 && spriteY < scopeY + 24) {
                      if (!(walking)) {
                        g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      } else {
                        g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, Graphics.TOP | Graphics.LEFT);
                      }
                    }
                    break;
                  }
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 24 && spriteY < scopeY + 48) {
                    g.drawImage(commonstory[0], (short) (spriteX + (spriteX >> 1))
                        + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                        + yOffset, Graphics.TOP | Graphics.LEFT);
                  }
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 48 && spriteY < scopeY + 24) {
                    if (!(walking)) {
                      g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                    } else {
                      g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                    }
                  }
                  break;

                case 3:
                  if (spriteX > scopeX - 17 && spriteX < scopeX + 41 && spriteY > scopeY - 24
                      && spriteY < scopeY + 48) {
                    // Kind-3 figures are a single image offset by 7 units.
                    g.drawImage(common[1], (short) (spriteX + 7 + (spriteX + 7 >> 1))
                        + xOffset, (short) (5 + spriteY + (5 + spriteY >> 1)) + yOffset,
                        Graphics.TOP | Graphics.LEFT);
                  }
                  break;

                // Kinds 4 and 5 are single level1 images at different heights.
                case 4:
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 48 && spriteY < scopeY + 48) {
                    g.drawImage(level1[1], (short) (spriteX + (spriteX >> 1)) + xOffset,
                        (short) (9 + spriteY + (9 + spriteY >> 1)) + yOffset, Graphics.TOP | Graphics.LEFT);
                  }
                  break;

                case 5:
                  if (spriteX > scopeX - 24 && spriteX < scopeX + 48
                      && spriteY > scopeY - 48 && spriteY < scopeY + 48) {
                    g.drawImage(level1[0], (short) (spriteX + (spriteX >> 1)) + xOffset,
                        (short) (11 + spriteY + (11 + spriteY >> 1)) + yOffset, Graphics.TOP | Graphics.LEFT);
                  }
                  break;

                default:
                  break;
              }
            }

            // foreground tiles drawn over the enemies
            for (int row = 0; row < 4; row++) {
              // Foreground pass: drawn after the figures, so these cells cover anyone behind them.
              for (int col = 0; col < 4; col++) {
                int mapIndex = (scopeY + row) / 3 * 24 + (scopeX + col) / 3;
                int cellIndex = currentGameMap[mapIndex] * 9 + (scopeY + row) % 3 * 3 + (scopeX + col) % 3;
                int tileX = scopeX + col * 16 + scopeShiftX;
                int tileY = scopeY + row * 16 + scopeShiftY;
                switch (blockCells[cellIndex]) {
                  case 8:
                    setStageColor(g, 0xffffff);
                    fillRect(g, tileX + 13 + xOffset, tileY + 5 + yOffset, 3, 16);
                    break;

                  case 10:
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 11:
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 11, 16);
                    setStageColor(g, 0x6b6d52);
                    fillRect(g, tileX + 11 + xOffset, tileY + 5 + yOffset, 5, 16);
                    break;

                  case 13:
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 13);
                    setStageColor(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 18 + yOffset, 16, 3);
                    break;

                  case 14:
                    setStageColor(g, 0xffffff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 3);
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 8 + yOffset, 16, 13);
                    break;

                  case 15:
                    setStageColor(g, 0xffffff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 5, 16);
                    setStageColor(g, 0xb5b6ad);
                    fillRect(g, tileX + 5 + xOffset, tileY + 5 + yOffset, 11, 16);
                    break;

                  case 16:
                    setStageColor(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 3, 16);
                    break;

                  default:
                    break;
                }
              }

            }

          } else {
            // Range modes draw a fixed background, the targets, then the foreground, all clipped
            // to the window by fillViewRect.
            drawRangeBackground(g);
            for (int e = 0; e < 6; e++) {
              // Targets are culled when inactive, on the dark blink frame, or outside the window.
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0
                  || enemies[e][0] - scopeX * 8 + 4 + scopeShiftX < -24
                  || enemies[e][0] - scopeX * 8 + 4 + scopeShiftX >= 48
                  || enemies[e][1] + 8 - scopeY * 8 + scopeShiftY < -24
                  || enemies[e][1] + 8 - scopeY * 8 + scopeShiftY >= 48) {
                continue;
              }
              // Kind picks the image: 0 uses othermodes[3], 1 uses [4], 2 uses [1] and 3 uses [2].
              switch (enemies[e][7]) {
                case 0:
                  g.drawImage(othermodes[3],
                      (short) (scopeX + enemies[e][0] - scopeX * 8 + 4
                          + scopeShiftX + (scopeX + enemies[e][0] - scopeX
                          * 8 + 4 + scopeShiftX >> 1))
                          + xOffset,
                      (short) (scopeY + enemies[e][1] + 8 - scopeY * 8
                          + scopeShiftY + 5 + (scopeY + enemies[e][1] + 8
                          - scopeY * 8 + scopeShiftY + 5 >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                  break;

                case 1:
                  g.drawImage(othermodes[4],
                      (short) (scopeX + enemies[e][0] - scopeX * 8 + 4
                          + scopeShiftX + (scopeX + enemies[e][0] - scopeX
                          * 8 + 4 + scopeShiftX >> 1))
                          + xOffset,
                      (short) (scopeY + enemies[e][1] + 8 - scopeY * 8
                          + scopeShiftY + 5 + (scopeY + enemies[e][1] + 8
                          - scopeY * 8 + scopeShiftY + 5 >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                  break;

                case 2:
                  g.drawImage(othermodes[1],
                      (short) (scopeX + enemies[e][0] - scopeX * 8 + 4
                          + scopeShiftX + (scopeX + enemies[e][0] - scopeX
                          * 8 + 4 + scopeShiftX >> 1))
                          + xOffset,
                      (short) (scopeY + enemies[e][1] + 8 - scopeY * 8
                          + scopeShiftY + 5 + (scopeY + enemies[e][1] + 8
                          - scopeY * 8 + scopeShiftY + 5 >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                  break;

                case 3:
                  g.drawImage(othermodes[2],
                      (short) (scopeX + enemies[e][0] - scopeX * 8 + 4
                          + scopeShiftX + (scopeX + enemies[e][0] - scopeX
                          * 8 + 4 + scopeShiftX >> 1))
                          + xOffset,
                      (short) (scopeY + enemies[e][1] + 8 - scopeY * 8
                          + scopeShiftY + 5 + (scopeY + enemies[e][1] + 8
                          - scopeY * 8 + scopeShiftY + 5 >> 1))
                          + yOffset, Graphics.TOP | Graphics.LEFT);
                  break;

                default:
                  break;
              }
            }

            drawRangeForeground(g);
          }
          // scope overlay and black mask around it
          g.drawImage(common[5], (short) (scopeX + 1 + (scopeX + 1 >> 1))
              + xOffset, (short) (6 + scopeY + (6 + scopeY >> 1)) + yOffset, Graphics.TOP | Graphics.LEFT);
          // Four black rectangles mask everything above, below, left and right of the scope
          // window, in the same scaled units as the scope image.
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, BUFFER_WIDTH,
              (short) (6 + scopeY + (6 + scopeY >> 1)) + yOffset);
          g.fillRect(
              0,
              (short) (53 + scopeY + (53 + scopeY >> 1)) + yOffset,
              BUFFER_WIDTH,
              (short) (67 - scopeY + (67 - scopeY >> 1)) + yOffset);
          g.fillRect(0, (short) (5 + scopeY + (5 + scopeY >> 1)) + yOffset,
              (short) (1 + scopeX + (1 + scopeX >> 1)) + xOffset, 72);
          g.fillRect(
              (short) (48 + scopeX + (48 + scopeX >> 1)) + xOffset,
              (short) (5 + scopeY + (5 + scopeY >> 1)) + yOffset,
              (short) (73 - scopeX + (73 - scopeX >> 1)) + xOffset, 72);
          // The head-shot message is indented 12 units and the extra-life message 3. The text goes
          // above the scope when scopeY >= 21, else below it.
          if (bonusMessage != 0) {
            g.setColor(0xff0000);
            int messageOffsets[] = {12, 3};
            int messageIndex = bonusMessage - 2;
            int messageY = scopeY >= 21 ? scopeY - 6 : scopeY + 54;
            g.setColor(0, 0, 0);
            fillRect(g, scopeX + messageOffsets[messageIndex] + xOffset, messageY + yOffset, 75, 12);
            uFont.setTextColor(0xff0000);
            if (bonusMessage == 3) {
              uFont.drawString(g, silentScopeStrings[34], (short) (scopeX + messageOffsets[messageIndex] + (scopeX + messageOffsets[messageIndex] >> 1)),
                  (short) (messageY + (messageY >> 1)));
            } else {
              uFont.drawString(g, silentScopeStrings[35], (short) (scopeX + messageOffsets[messageIndex] + (scopeX + messageOffsets[messageIndex] >> 1)),
                  (short) (messageY + (messageY >> 1)));
            }
            uFont.setTextColor(0xffffff);
            if (playState == 2) {
              bonusMessageTimer -= 4;
              if (bonusMessageTimer <= 0) {
                bonusMessage = 0;
              }
            }
          }
          // find the closest active enemy for the direction arrow
          int nearest = -1;
          // Only threatening figures count: story kinds below 3, range targets (even kinds), and
          // only from phase 3 on.
          int nearestDistance = 0xffffff;
          for (int e = 0; e < 6; e++) {
            if ((enemies[e][7] >= 3 && gameplayMode == 0)
                || (enemies[e][7] % 2 == 1 && gameplayMode > 0)
                || enemies[e][8] <= 2) {
              continue;
            }
            // Squared distance from the scope centre; the smallest wins.
            int dx = (enemies[e][0] + 12) - (scopeX * blockSize + 24);
            if (dx < 0) {
              dx = -dx;
            }
            int dy = (scopeY * blockSize + 24) - (enemies[e][1] + 12);
            if (dy < 0) {
              dy = -dy;
            }
            int distanceSquared = dx * dx + dy * dy;
            if (nearestDistance > distanceSquared) {
              nearest = e;
              nearestDistance = distanceSquared;
            }
          }

          // Direction 0..63 around the circle: with dy = 0 it is 16 or 48 by the sign of dx.
          // Otherwise the quadrant sets how tanTable is searched and where the index is placed. dy
          // is scope minus target, so a positive dy means the target is higher. dx = dy = 50 gives
          // ratio 1000; the first larger entry is 1103 at index 8, so direction 8.
          int direction = -1;
          if (nearest != -1) {
            int dx = (enemies[nearest][0] + 12) - (scopeX * blockSize + 24);
            int dy = (scopeY * blockSize + 24)
                - (enemies[nearest][1] + 24);
            if (dy == 0) {
              if (dx > 0) {
                direction = 16;
              } else if (dx < 0) {
                direction = 48;
              } else {
                direction = -1;
              }
            } else {
              // Scaled by 1000 to compare with tanTable in integer arithmetic.
              int ratio = (dx * 1000) / dy;
              if (dx > 0) {
                int index;
                if (dy > 0) {
                  for (index = 0; index < 16; index++) {
                    if (tanTable[index] > ratio) {
                      break;
                    }
                  }

                  direction = index;
                } else {
                  for (index = 15; index >= 0; index--) {
                    if (-tanTable[index] > ratio) {
                      break;
                    }
                  }

                  direction = 31 - index;
                }
              } else {
                int index;
                if (dy < 0) {
                  for (index = 0; index < 16; index++) {
                    if (tanTable[index] > ratio) {
                      break;
                    }
                  }

                  direction = index + 32;
                } else {
                  for (index = 15; index >= 1; index--) {
                    if (-tanTable[index] > ratio) {
                      break;
                    }
                  }

                  direction = 31 - index + 32;
                }
              }
            }
          }
          // Directions map to 32 arrow frames by (direction - 1)/2; the frame indexes arrowOffsets
          // and is drawn from common[6] starting at sprite column 8.
          if (direction != -1) {
            drawArrow(g, 8 + (direction - 1) / 2, xOffset + scopeX + 24
                + arrowOffsets[(direction - 1) / 2][0],
                yOffset + scopeY + 24 + arrowOffsets[(direction - 1) / 2][1] + 5);
          }
        } else {
          if (xOffset > 0) {
            for (short column = 0; column < (GAME_SCALE_WIDTH / 8) + 1; column++) {
              for (short row = 0; row < (GAME_SCALE_HEIGHT / 8) + 1; row++) {
                if (column >= (xOffset / 8) + 2 && column <= (xOffset / 8) + 13
                    && row >= (yOffset / 8) + 3 && row > (yOffset / 8) + 10) {
                }
              }
            }
          }

          // Radar view. It draws the stage's overview image (level1, level3 or level4, or
          // othermodes for range modes) centred at y = 22.
          if (gameplayMode == 0) {
            switch (storyModeStage) {
              case 2:
                g.drawImage(level3[4],
                    (BUFFER_WIDTH - level3[4].getWidth()) / 2, 22, Graphics.TOP | Graphics.LEFT);
                break;

              case 3:
                g.drawImage(level4[0], (BUFFER_WIDTH - level4[0].getWidth())
                    / 2, 22, Graphics.TOP | Graphics.LEFT);
                break;

              default:
                g.drawImage(level1[2], (BUFFER_WIDTH - level1[2].getWidth()) / 2,
                    22, Graphics.TOP | Graphics.LEFT);
                break;
            }
          } else {
            g.drawImage(othermodes[0], (BUFFER_WIDTH - othermodes[0].getWidth()) / 2, 22, Graphics.TOP | Graphics.LEFT);
          }
          for (int e = 0; e < 6; e++) {
            if (enemies[e][8] <= 1) {
              continue;
            }
            // Map position scaled down by blockSize into the radar: a story x of 300 gives 300/16
            // + 24 = 42.
            int radarX = enemies[e][0] / blockSize + 24 + (gameplayMode > 0 ? 1 : 0);
            int radarY = enemies[e][1] / blockSize + 24;
            // Grey for kind 3 or higher and for figures not yet in phase 3; otherwise blue for the
            // boss, red while firing, yellow for the rest, with a triangle marker.
            if (enemies[e][7] >= 3 && gameplayMode == 0) {
              g.setColor(128, 128, 128);
              fillRect(g, radarX + xOffset, 5 + radarY + yOffset, 2, 2);
            } else {
              if (enemies[e][8] < 3 && gameplayMode == 0) {
                g.setColor(128, 128, 128);
              } else {
                if (enemies[e][7] == 1 && gameplayMode == 0) {
                  g.setColor(0, 0, 255);
                } else if (enemies[e][8] == 6) {
                  g.setColor(255, 0, 0);
                } else {
                  g.setColor(255, 255, 0);
                }

                g.drawLine(
                    (short) (radarX + (radarX >> 1)) + xOffset,
                    (short) ((radarY + 3) + ((radarY + 3) >> 1)) + yOffset,
                    (short) ((radarX - 4) + ((radarX - 4) >> 1)) + xOffset,
                    (short) ((radarY - 4) + ((radarY - 4) >> 1)) + yOffset);
                g.drawLine(
                    (short) ((radarX - 4) + ((radarX - 4) >> 1)) + xOffset,
                    (short) ((radarY - 4) + ((radarY - 4) >> 1)) + yOffset,
                    (short) ((radarX + 5) + ((radarX + 5) >> 1)) + xOffset,
                    (short) ((radarY - 4) + ((radarY - 4) >> 1)) + yOffset);
                g.drawLine(
                    (short) ((radarX + 5) + ((radarX + 5) >> 1)) + xOffset,
                    (short) ((radarY - 4) + ((radarY - 4) >> 1)) + yOffset,
                    (short) ((radarX + 1) + ((radarX + 1) >> 1)) + xOffset,
                    (short) ((radarY + 3) + ((radarY + 3) >> 1)) + yOffset);
                g.drawLine((short) (radarX + (radarX >> 1)) + xOffset,
                    (short) ((radarY + 3) + ((radarY + 3) >> 1)) + yOffset,
                    (short) ((radarX + 1) + ((radarX + 1) >> 1)) + xOffset,
                    (short) ((radarY + 3) + ((radarY + 3) >> 1)) + yOffset);
                g.setColor(0xffff00);
              }
              if (gameplayMode == 0) {
                fillRect(g, radarX + xOffset, 5 + radarY + yOffset, 2, 2);
              } else {
                drawRadarTarget(enemies[e][7] / 2, radarX + xOffset, 5 + radarY + yOffset, g);
              }
              // During phase 3 a red square of side twice the countdown closes in on the marker as
              // the countdown falls.
              if (enemies[e][8] == 3) {
                g.setColor(0xff0000);
                int boxSize = enemies[e][6] * 2;
                g.drawRect(
                    (short) ((radarX - enemies[e][6]) + ((radarX - enemies[e][6]) >> 1))
                        + xOffset,
                    (short) ((radarY - enemies[e][6] + 5) + ((radarY
                        - enemies[e][6] + 5) >> 1)) + yOffset,
                    (short) (boxSize + (boxSize >> 1)), (short) (boxSize + (boxSize >> 1)));
              }
            }
          }

          // Scope marker on the radar; range modes place it 2 units further in.
          g.drawImage(
              common[0],
              (short) ((scopeX + (gameplayMode != 0 ? 18 : 16))
                  + ((scopeX + (gameplayMode != 0 ? 18 : 16)) >> 1))
                  + xOffset,
              (short) ((5 + (scopeY + (gameplayMode != 0 ? 18 : 16))) + ((5 + (scopeY + (gameplayMode != 0 ? 18
                  : 16))) >> 1)) + yOffset, Graphics.TOP | Graphics.LEFT);
          // The radar view cancels any bonus message.
          bonusMessage = 0;
        }
        // The shot sound plays after drawing, except for the swallowed resume press.
        if (fired && !dontPlayNextFireSound) {
          playAudio(0);
        }

        // Banner drawn over play when playState is 3.
        if (playState == 3) {
          g.setColor(255, 0, 0);
          g.fillRect(22 + xOffset, 38 + yOffset, 75, 24);
          g.setColor(255, 255, 255);
          drawStringCentered(g, silentScopeStrings[40], 44 + yOffset);
        }
        break;
      }

      // Stage clear. On entry it adds a bonus and plays the clear track: 10 minus one per 6 s of
      // stage time (never below 0), plus 10*hits/shots. 45.00 s gives 4500/600 = 7, so +3; 8 hits
      // from 10 shots give +8.
      case 6:
      {
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        if (statePhase == 0) {
          stateDeadline = gameTime + 4000L;
          statePhase = 1;
          int timePenalty = stageTime / 600;
          if (timePenalty > 10) {
            timePenalty = 10;
          }
          score += 10 - timePenalty;
          score += (10 * hitCount) / shotCount;
          totalTime += stageTime;
          playAudio(4);
        }
        g.setColor(255, 255, 255);
        uFont.setTextColor(0xff0000);
        drawStringCentered(g, silentScopeStrings[41],
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                1, uFont.getHeight()));
        // Same m.ss.hh breakdown as the stage timer: 6000 hundredths per minute.
        int minutes = stageTime / 6000;
        int tensOfSeconds = (stageTime / 1000) % 6;
        int seconds = (stageTime / 100) % 10;
        int tenths = (stageTime / 10) % 10;
        int hundredths = stageTime % 10;
        uFont.setTextColor(0xffffff);
        drawStringCentered(g, silentScopeStrings[42],
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                2, uFont.getHeight()));
        tempString = minutes
            + "."
            + tensOfSeconds
            + seconds
            + "."
            + tenths
            + hundredths;
        drawStringCentered(
            g,
            tempString,
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                3, uFont.getHeight()));
        tempString = silentScopeStrings[43]
            + ((100 * hitCount) / shotCount) + "%";
        drawStringCentered(
            g,
            tempString,
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                4, uFont.getHeight()));
        // Fire or the 4 s deadline moves on. After stage 3 it goes to results with 10 points per
        // remaining life; otherwise to the next stage's setup.
        if ((frameKeys & 0x10) != 0 || stateDeadline - gameTime <= 0L) {
          if (storyModeStage == 3) {
            setGameState(7);
            score += 10 * lives;
          } else {
            setGameState(3);
          }
          storyModeStage++;
          statePhase = 0;
        }
        break;
      }

      // Results. It records a new best on entry, shows mode-specific lines, and fire returns to
      // the main menu.
      case 7:
        aGameHasBeenStarted = false;
        firstTimeInGameModeMenu = true;
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        // Story high score is compared and written once; statePhase 2 then selects the new-record
        // label.
        if (statePhase == 0 && gameplayMode == 0) {
          statePhase = 1;
          if (score > hiScore) {
            hiScore = score;
            statePhase = 2;
            try {
              accessRecord(false, "md1", hiScore);
            } catch (Exception e) {
            }
          }
        }
        g.setColor(255, 255, 255);
        if (gameplayMode == 0) {
          // Rank from 1 to 9, falling one per 30 points above 60: score 150 gives 9 - 3 = 6, and
          // score 30 gives 10, clamped to 9.
          int rank = 9 - (score - 60) / 30;
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[44])
                  .append(rank < 1 ? 1 : rank <= 9 ? rank : 9)
                  .toString(),
              getEvenSpacing(5, BUFFER_HEIGHT, 1, uFont.getHeight()));
          // Only the last three digits are shown, framed as "0" + digits + "00": 123 shows as
          // 012300.
          int scoreHundreds = (score / 100) % 10;
          int scoreTens = (score / 10) % 10;
          int scoreOnes = score % 10;
          if (statePhase == 2) {
            tempString = silentScopeStrings[39] + "0"
                + scoreHundreds + scoreTens + scoreOnes + "00";
            drawStringCentered(g, tempString,
                getEvenSpacing(5, BUFFER_HEIGHT, 2, uFont.getHeight()));
          } else {
            tempString = silentScopeStrings[33]
                + "0" + scoreHundreds + scoreTens + scoreOnes + "00";
            drawStringCentered(g, tempString,
                getEvenSpacing(5, BUFFER_HEIGHT, 2, uFont.getHeight()));
          }
          int minutes = totalTime / 6000;
          int tensOfSeconds = (totalTime / 1000) % 6;
          int seconds = (totalTime / 100) % 10;
          int tenths = (totalTime / 10) % 10;
          int hundredths = totalTime % 10;
          drawStringCentered(g, silentScopeStrings[42],
              getEvenSpacing(5, BUFFER_HEIGHT, 3, uFont.getHeight()));
          tempString = minutes + "."
              + tensOfSeconds + seconds + "." + tenths + hundredths;
          drawStringCentered(g, tempString,
              getEvenSpacing(5, BUFFER_HEIGHT, 4, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(5, BUFFER_HEIGHT, 5, uFont.getHeight()), BUFFER_WIDTH - 10,
              uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(5, BUFFER_HEIGHT, 5, uFont.getHeight()));
        } else if (gameplayMode == 1) {
          // Quick-shot record is the number of hits; it is saved whenever beaten.
          if (statePhase == 0) {
            modeRecord = (short) accessRecord(true, "md2", 0);
            statePhase = 1;
          }
          if (hitCount > modeRecord) {
            modeRecord = hitCount;
            try {
              accessRecord(false, "md2", modeRecord);
            } catch (Exception e) {
            }
          }
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[45]).append(hitCount)
                      .toString(), getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          drawStringCentered(g,
              new StringBuffer().append(silentScopeStrings[46])
                  .append(modeRecord).toString(), getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10,
              uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        } else if (gameplayMode == 2) {
          // Time-attack record is the lowest clear time; an empty record (0) is treated as 9999 so
          // any clear beats it.
          if (statePhase == 0) {
            modeRecord = (short) accessRecord(true, "md3", 0);
            statePhase = 1;
          }
          if (modeRecord == 0) {
            modeRecord = 9999;
          }
          if (hitCount >= CLEARNUM && timer < modeRecord) {
            modeRecord = timer;
            try {
              accessRecord(false, "md3", modeRecord);
            } catch (Exception e) {
            }
          }
          if (hitCount >= CLEARNUM) {
            int timeThousands = timer / 1000;
            int timeHundreds = (timer / 100) % 10;
            int timeTens = (timer / 10) % 10;
            int timeOnes = timer % 10;
            tempString = silentScopeStrings[47]
                + timeThousands + timeHundreds + "." + timeTens + timeOnes;
            drawStringCentered(g, tempString, getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          } else {
            drawStringCentered(g, silentScopeStrings[48],
                getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          }
          int bestThousands = modeRecord / 1000;
          int bestHundreds = (modeRecord / 100) % 10;
          int bestTens = (modeRecord / 10) % 10;
          int bestOnes = modeRecord % 10;
          tempString = silentScopeStrings[46]
              + bestThousands + bestHundreds + "." + bestTens + bestOnes;
          drawStringCentered(g, tempString, getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10,
              uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        } else if (gameplayMode == 3 || gameplayMode == 4) {
          // Perfect-shot (md4) and popup (md5) share this code; the record is the score.
          if (statePhase == 0) {
            modeRecord = (short) accessRecord(true, gameplayMode != 3 ? "md5" : "md4", 0);
            statePhase = 1;
          }
          if (score > modeRecord) {
            modeRecord = (short) score;
            try {
              accessRecord(false, gameplayMode != 3 ? "md5" : "md4", modeRecord);
            } catch (Exception e) {
            }
          }
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[49]).append(score).append("00").toString(), getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[46]).append(modeRecord).append("00").toString(), getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        }
        // Fire returns to the main menu, whose first frame reloads the story high score.
        if ((frameKeys & 0x10) != 0) {
          setGameState(2);
          statePhase = 0;
        }
        break;

      case 8:
        if (currentSoftKey != 3) {
          setSoftKeyTo(3);
          repaintSoftKey(g);
        }
        // Instructions; readKeys handles scrolling and the return to the main menu.
        instructionsTextArea.paint(g);
        break;

      case 20:
        if (currentSoftKey != 3) {
          setSoftKeyTo(3);
          repaintSoftKey(g);
        }
        uFont.setTextColor(0xffffff);
        drawStringCentered(g, silentScopeStrings[40], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        break;

      // Game-over message for 3 s, then results if no continues are left or in range modes, else
      // the continue prompt.
      case 9:
      case 10:
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        g.setColor(255, 0, 0);
        if (gameState - 9 == 0) {
          drawStringCentered(g, silentScopeStrings[36], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        } else {
          drawStringCentered(g, silentScopeStrings[37], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        }
        if (statePhase == 0) {
          stateDeadline = gameTime + 3000L;
          statePhase = 1;
          stopAudio();
        }
        if ((stateDeadline - gameTime) > 0L) {
          break;
        }
        // Results play the game-over track and mark music as playing, so the main menu stops it
        // later.
        if (continuesLeft <= 0 || gameplayMode > 0) {
          setGameState(7);
          playAudio(3);
          isMusicPlaying = true;
          statePhase = 0;
        } else if (continuesLeft > 0) {
          setGameState(11);
        }
        break;

      // Continue prompt: up and down pick the row and fire confirms. Continuing restores full
      // lives and the stage's full time, without resetting enemies or score.
      case 11:
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }
        if ((frameKeys & 4) != 0) {
          continueSelected = true;
        }

        if ((frameKeys & 8) != 0) {
          continueSelected = false;
        }

        if ((frameKeys & 0x10) != 0) {
          if (continueSelected) {
            setGameState(5);
            lives = PLAYERLIFE;
            timer = stageTimeLimits[storyModeStage];
            continuesLeft--;
          } else {
            setGameState(7);
            statePhase = 0;
          }
        }
        g.setColor(255, 0, 0);
        if (continueSelected) {
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
        } else {
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
        }
        drawStringCentered(g, silentScopeStrings[52], getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[53], getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[54], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        break;

      // Game-mode menu. Briefing scrolls are reset every frame so each briefing opens at the top;
      // six rows are spread with nonPackedEvenSpacing, and the chosen row is outlined and marked
      // with common[0].
      case 12:
        mission1BriefingTextArea.setScroll(0);
        mission2BriefingTextArea.setScroll(0);
        mission3BriefingTextArea.setScroll(0);
        mission4BriefingTextArea.setScroll(0);
        quickshotBriefingTextArea.setScroll(0);
        timeattackBriefingTextArea.setScroll(0);
        perfectshotBriefingTextArea.setScroll(0);
        popuptargetsBriefingTextArea.setScroll(0);
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }

        // Row height is the larger of the marker image plus 2 and the font height.
        if (common[0].getHeight() > uFont.getHeight()) {
          pos = common[0].getHeight() + 2;
        } else {
          pos = uFont.getHeight();
        }
        spacer = (pos - uFont.getHeight()) / 2;
        uFont.drawString(g, silentScopeStrings[19],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 1, pos));
        uFont.drawString(g, silentScopeStrings[20],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 2, pos));
        uFont.drawString(g, silentScopeStrings[21],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 3, pos));
        uFont.drawString(g, silentScopeStrings[22],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 4, pos));
        uFont.drawString(g, silentScopeStrings[23],
            1 + common[0].getWidth() + 2,
            nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 5, pos));
        drawStringCentered(g, silentScopeStrings[10],
            nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 6, pos));
        if (highlightPulse < 6) {
          g.setColor(50 * highlightPulse, 0, 0);
        } else {
          g.setColor(50 * (11 - highlightPulse), 0, 0);
        }
        highlightPulse = (byte) ((highlightPulse + 1) % 11);

        // Rows 0-4 are modes and row 5 is back, which is outlined in blue.
        switch (gamemodeSelectedInMenu) {
          case 0:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 1, pos),
                        BUFFER_WIDTH - 2,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 1, pos) + 1,
                        Graphics.TOP | Graphics.LEFT);
            break;

          case 1:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 2, pos),
                        BUFFER_WIDTH - 2,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 2, pos) + 1,
                        Graphics.TOP | Graphics.LEFT);
            break;

          case 2:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 3, pos),
                        BUFFER_WIDTH - 2,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 3, pos) + 1,
                        Graphics.TOP | Graphics.LEFT);
            break;

          case 3:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 4, pos),
                        BUFFER_WIDTH - 2,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 4, pos) + 1,
                        Graphics.TOP | Graphics.LEFT);
            break;

          case 4:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 5, pos),
                        BUFFER_WIDTH - 2,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 5, pos) + 1,
                        Graphics.TOP | Graphics.LEFT);
            break;

          case 5:
            if (highlightPulse < 6) {
              g.setColor(0, 0, 50 * highlightPulse);
            } else {
              g.setColor(0, 0, 50 * (11 - highlightPulse));
            }
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 6, pos),
                BUFFER_WIDTH - 2, common[0].getHeight() + 1);
            break;

          default:
            break;
        }

        // Mirrors beginANewGame's resets when a fire bit is present in frameKeys.
        if ((frameKeys & 0x10) != 0) {
          prevGameplayMode = gameplayMode;
          gameplayMode = (byte) gamemodeSelectedInMenu;
          setGameState(3);
          if (gameplayMode == 0) {
            blockSize = 16;
          } else {
            blockSize = 8;
          }
          lives = PLAYERLIFE;
          storyModeStage = STARTSTAGE;
          score = 0;
          bossLife = BOSSLIFE;
          totalTime = 0;
        }
        break;

      // Title screen: starts the title track once, lays out the title images, and blinks the
      // prompt text; readKeys leaves on any key after 250 ms.
      case 15:
        if (firstFrameOfTitleScreen) {
          titleScreenStart = System.currentTimeMillis();
          firstFrameOfTitleScreen = false;
        }
        if (System.currentTimeMillis() - titleScreenStart >= 250L) {
          allowHitAnyKey = true;
        }

        if (currentSoftKey != 1) {
          setSoftKeyTo(1);
          repaintSoftKey(g);
        }

        if (!isMusicPlaying) {
          isMusicPlaying = true;
          stopAudio();
          playAudio(5);
        }
        // title[0] sits at equal left and top margins; title[1] goes under its right end, moved
        // left if it would overflow the buffer.
        pos = (BUFFER_WIDTH - title[0].getWidth()) / 2;
        g.drawImage(title[0], pos, pos, Graphics.TOP | Graphics.LEFT);
        if ((pos + title[0].getWidth() + title[1].getWidth()) > BUFFER_WIDTH) {
          g.drawImage(title[1], BUFFER_WIDTH - title[1].getWidth(), pos
              + title[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawImage(title[1], pos + title[0].getWidth(), pos
              + title[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        oldPos = pos;
        // The space below is split into three: buffer 180, title[0] 60 high, margin 20, title[2]
        // 30, font 14 gives (180 - 60 - 20 - 30 - 14)/3 = 18.
        pos = BUFFER_HEIGHT - title[0].getHeight() - pos
            - title[2].getHeight() - uFont.getHeight();
        pos /= 3;
        g.drawImage(title[2], (BUFFER_WIDTH - title[2].getWidth()) / 2,
            oldPos + title[0].getHeight() + pos, Graphics.TOP | Graphics.LEFT);
        if (highlightPulse < 6) {
          g.setColor(50 * highlightPulse, 50 * highlightPulse, 50 * highlightPulse);
        } else {
          g.setColor(50 * (11 - highlightPulse), 50 * (11 - highlightPulse), 50
              * (11 - highlightPulse));
        }
        highlightPulse = (byte) ((highlightPulse + 1) % 11);
        // The prompt text takes the pulsing grey just set on the Graphics.
        uFont.setTextColor(g.getColor());
        drawStringCentered(g, silentScopeStrings[0], oldPos + title[0].getHeight() + pos +
            title[2].getHeight() + pos);
        break;

      // Blank frame shown while the game exits.
      case 16:
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
        break;

      // Options menu: sound toggle and back, two rows.
      case 17: // options menu
      {
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }
        int menuSize = 2;
        if (soundEnabled) {
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[11])
                  .append(silentScopeStrings[14])
                  .toString(), getEvenSpacing(menuSize, BUFFER_HEIGHT, 1, uFont.getHeight()));
        } else {
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[11])
                  .append(silentScopeStrings[15])
                  .toString(), getEvenSpacing(menuSize, BUFFER_HEIGHT, 1, uFont.getHeight()));
        }

        drawStringCentered(g, silentScopeStrings[10], getEvenSpacing(menuSize, BUFFER_HEIGHT, 2, uFont.getHeight()));
        if (highlightPulse < 6) {
          g.setColor(0, 0, 50 * highlightPulse);
        } else {
          g.setColor(0, 0, 50 * (11 - highlightPulse));
        }
        highlightPulse = (byte) ((highlightPulse + 1) % 11);

        g.drawRect(1, getEvenSpacing(menuSize, BUFFER_HEIGHT, optionsMenuOptionSelected + 1, uFont.getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        break;
      }

      // In-game options: sound toggle, main menu and resume, three rows.
      case 18:
      {
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }
        int menuSize = 3;
        if (soundEnabled) {
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[11])
                  .append(silentScopeStrings[14])
                  .toString(), getEvenSpacing(menuSize, BUFFER_HEIGHT, 1, uFont.getHeight()));
        } else {
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[11])
                  .append(silentScopeStrings[15])
                  .toString(), getEvenSpacing(menuSize, BUFFER_HEIGHT, 1, uFont.getHeight()));
        }

        drawStringCentered(g, silentScopeStrings[17], getEvenSpacing(menuSize, BUFFER_HEIGHT, 2, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[16], getEvenSpacing(menuSize, BUFFER_HEIGHT, 3, uFont.getHeight()));

        if (highlightPulse < 6) {
          g.setColor(0, 0, 50 * highlightPulse);
        } else {
          g.setColor(0, 0, 50 * (11 - highlightPulse));
        }
        highlightPulse = (byte) ((highlightPulse + 1) % 11);

        if (ingameOptionsMenuSelected == 0) {
          g
              .drawRect(
                  1,
                  getEvenSpacing(menuSize, BUFFER_HEIGHT, 1, uFont
                      .getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        } else if (ingameOptionsMenuSelected == 1) {
          g
              .drawRect(
                  1,
                  getEvenSpacing(menuSize, BUFFER_HEIGHT, 2, uFont
                      .getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        } else if (ingameOptionsMenuSelected == 2) {
          g
              .drawRect(
                  1,
                  getEvenSpacing(menuSize, BUFFER_HEIGHT, 3, uFont
                      .getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        } else if (ingameOptionsMenuSelected == 3) {
          g
              .drawRect(
                  1,
                  getEvenSpacing(menuSize, BUFFER_HEIGHT, 4, uFont
                      .getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        }
        break;
      }

      default:
        break;
    }
    // States 4-6 share the status panel. The clocks run only in state 5 while play advances, by 6
    // hundredths per 60 ms frame.
    if (gameState >= 4 && gameState <= 6) {
      if (gameState == 5) {
        if (playState == 2) {
          stageTime = (short) (stageTime + 6);
          if (gameplayMode <= 1) {
            if (!(isCheatModeActive)) {
              timer = (short) (timer - 6);
            }
          } else {
            timer = (short) (timer + 6);
          }
          // Running out of time in story or mode 1 goes to the time-up message.
          if (timer <= 0 && gameplayMode <= 1) {
            timer = 0;
            setGameState(9);
            statePhase = 0;
          }
          // Time attack ends when the count-up timer reaches 99.99 s.
          if (timer >= 9999 && gameplayMode == 2) {
            setGameState(7);
            statePhase = 0;
          }
          // Lives are checked only when no flash is running, so the game-over state follows the
          // flash.
          if (damageFlash != 0) {
            g.setColor(255, 0, 0);
            g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT - onscreenDisplayHeight);
            g.drawImage(common[3], 52 + xOffset, 41 + yOffset, Graphics.TOP | Graphics.LEFT);
            damageFlash = (byte) (damageFlash - 2);
            if (vibrationEnabled) {
              vibrationTimer = 1;
            }
          } else if (lives <= 0) {
            // Lives never show below 0.
            lives = 0;
            setGameState(10);
            statePhase = 0;
          }
        }

        // boss health bar
        if ((storyModeStage == 3 || storyModeStage == 1) && enemies[0][8] >= 4) {
          // Boss bar while the boss (slot 0 on stages 1 and 3) is in phase 4 or later: one 6-pixel
          // box per remaining life, none once defeated.
          byte healthBars;
          if (bossLife <= 0) {
            healthBars = 0;
          } else {
            healthBars = bossLife;
          }
          for (int bar = 0; bar < healthBars; bar++) {
            g.setColor(0, 0, 0);
            g.drawRect(24 + xOffset + bar
                * 6, 8 + yOffset, 5, 4);
            g.setColor(255, 0, 0);
            g.fillRect(25 + xOffset + bar
                * 6, 9 + yOffset, 4, 3);
          }

        }
      }
      // State 4 shows a start prompt instead of the panel.
      if (gameState != 4) {
        g.setColor(0, 0, 170);
        g.fillRect(0, BUFFER_HEIGHT - onscreenDisplayHeight,
            BUFFER_WIDTH, onscreenDisplayHeight);
        g
            .drawImage(common[4], 2, BUFFER_HEIGHT - onscreenDisplayHeight
                + (onscreenDisplayHeight / 4), Graphics.VCENTER | Graphics.LEFT);
        if (gameplayMode != 3 && gameplayMode != 4) {
          // Timer shown as two digits, a dot and two digits: 2000 shows as 20.00.
          int timeThousands = timer / 1000;
          int timeHundreds = (timer / 100) % 10;
          int timeTens = (timer / 10) % 10;
          int timeOnes = timer % 10;
          String timeString = " "
              + timeThousands
              + timeHundreds
              + "."
              + timeTens
              + timeOnes;
          // The label box fills the space between the icon and the reserved timer width.
          int labelBoxWidth = BUFFER_WIDTH - timeTextWidth - 2
              - (2 + common[4].getWidth() + 2);
          g.setColor(0, 0, 0);
          g.fillRect(2 + common[4].getWidth() + 1,
              BUFFER_HEIGHT - onscreenDisplayHeight + 1,
              labelBoxWidth + 4, uFont.getHeight());
          int labelCenterX = 2+ common[4].getWidth() + 2 + labelBoxWidth / 2;
          uFont.setTextColor(0xff0000);
          uFont.drawString(g, silentScopeStrings[32],
              0 + labelCenterX + 1
                  - (uFont.stringWidth(silentScopeStrings[32])) / 2,
              BUFFER_HEIGHT - onscreenDisplayHeight + 1);
          uFont.setTextColor(0xffffff);
          // Under 10.00 s of a countdown, the timer colour turns red.
          if (timer < 1000 && gameplayMode <= 1) {
            g.setColor(255, 0, 0);
          } else {
            g.setColor(255, 255, 255);
          }
          uFont.drawString(g, timeString, BUFFER_WIDTH
                  - uFont.stringWidth(timeString)
                  - 1, BUFFER_HEIGHT - onscreenDisplayHeight + 1);
        } else {
          g.setColor(0xffffff);
          // Perfect-shot and popup show hits over targets spawned.
          String hitCountString = new StringBuffer().append(hitCount).append("/").append(targetCount).toString();
          uFont.drawString(g, hitCountString, BUFFER_WIDTH
              - uFont.stringWidth(hitCountString) - 1,
              BUFFER_HEIGHT - onscreenDisplayHeight + 1);
        }
        g.setColor(255, 255, 255);

        if (gameplayMode == 0) {
          // Story shows lives and the score with "00" appended.
          g.drawImage(common[2], 2,
              BUFFER_HEIGHT - (onscreenDisplayHeight / 4) + 1, Graphics.VCENTER | Graphics.LEFT);
          uFont.drawString(g, new StringBuffer().append("x").append(lives).toString(),
                  2 + common[2].getWidth() + 1, BUFFER_HEIGHT - (onscreenDisplayHeight / 2) + 1);
          int scoreHundreds = (score / 100) % 10;
          int scoreTens = (score / 10) % 10;
          int scoreOnes = score % 10;
          String scoreString = silentScopeStrings[33]
              + " "
              + scoreHundreds + scoreTens + scoreOnes + "00";
          uFont.drawString(
              g,
              scoreString,
              BUFFER_WIDTH
                  - uFont.stringWidth(scoreString)
                  - 1, BUFFER_HEIGHT - (onscreenDisplayHeight / 2) + 1);
        } else if (gameplayMode != 3 && gameplayMode != 4) {
          // Quick-shot and time-attack show the hit count.
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[50]).append(hitCount).toString(), BUFFER_HEIGHT
              - (onscreenDisplayHeight / 2) + 1);
        } else {
          int scoreHundreds = (score / 100) % 10;
          int scoreTens = (score / 10) % 10;
          int scoreOnes = score % 10;
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[33]).append("0")
                  .append(scoreHundreds).append(scoreTens).append(scoreOnes).append("00").toString(),
                  BUFFER_HEIGHT
              - (onscreenDisplayHeight / 2) + 1);
        }
      } else {
        // Briefing prompt with a pulsing red outline.
        drawStringCentered(g, silentScopeStrings[55], BUFFER_HEIGHT - 1
            - uFont.getHeight());
        if (highlightPulse < 6) {
          g.setColor(50 * highlightPulse, 0, 0);
        } else {
          g.setColor(50 * (11 - highlightPulse), 0, 0);
        }
        highlightPulse = (byte) ((highlightPulse + 1) % 11);
        g.drawRect(1, BUFFER_HEIGHT - 1 - uFont.getHeight(), BUFFER_WIDTH
            - 2, uFont.getHeight());
      }

    }
    // Drawn last, so the flash covers the whole buffer for one frame.
    if (flashScreen) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
      flashScreen = false;
    }
  }

	//get key state
	private void readKeys()
	{
        // Copies keyState once per frame. On menu screens it acts on fresh presses only (bit set
        // now, clear last frame) and often returns after one action. During play (5) and the
        // continue prompt (11) it rebuilds cursorKeys and numpadKeys as held-direction bits.
        deviceControlKeyState = keyState;

        //menu screens; states 5 and 11 are handled further down
        if (gameState != 5 && gameState != 11)
        {
            //title screen
            if (gameState == 15)
            {
                // Any key leaves the title once allowHitAnyKey is set; firstFrameOfTitleScreen is
                // reset so the next visit waits again.
                if (deviceControlKeyState != 0 && allowHitAnyKey)
                {
                    setGameState( 2 );
                    prevDeviceControlKeyState = deviceControlKeyState;
                    firstFrameOfTitleScreen = true;
                    return;
                }
            }
            //menu steering
            else if ( gameState == 2 )
            {
                // Up adds MAX - 1 and takes the remainder, so it moves back one row with wrap:
                // from 0, (0 + 3) % 4 = 3.
                final int MAX_MENU_OPTION = 4 /*NUMBER_OF_MAIN_MENU_OPTIONS*/;

                //up/down keys
                if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                    {
                        mainMenuOptionSelected += MAX_MENU_OPTION - 1;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                    {
                        mainMenuOptionSelected += MAX_MENU_OPTION - 1;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_DOWN) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                    {
                        mainMenuOptionSelected++;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_8 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                    {
                        mainMenuOptionSelected++;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_FIRE) != 0 )
                {
                    // Select does not return early, so the shared tail records the current keys.
                    if ((prevDeviceControlKeyState & K_FIRE) == 0)
                    {
                        mainMenuOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & K_5) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_5) == 0 )
                        mainMenuOptionWasSelected();
                }
            }
            //instructions
            else if ( gameState == 8 )
            {

                // One text line per fresh press.
                int scrollDistance = uFont.getHeight();

                //up/down keys
                if ((deviceControlKeyState & K_DOWN) != 0)
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() + scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_8 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() + scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() - scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() - scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_FIRE) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_FIRE) == 0 )
                    {
                        setGameState( 2 );
                        instructionsTextArea.setScroll( 0 );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_5) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_5)  == 0 )
                    {
                        setGameState( 2 );
                        instructionsTextArea.setScroll( 0 );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
            }
            //mission briefing
            else if ( gameState == 4 )
            {
                // Scrolls whichever briefing state 4 is showing; fire is passed on through
                // menuKeys further down.
                int scrollDistance = uFont.getHeight();

                //up/down keys
                if ((deviceControlKeyState & K_DOWN) != 0)
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                    {
                        if (gameplayMode == 1)
                            quickshotBriefingTextArea.setScroll( quickshotBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 2)
                            timeattackBriefingTextArea.setScroll( timeattackBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 3)
                            perfectshotBriefingTextArea.setScroll( perfectshotBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 4)
                            popuptargetsBriefingTextArea.setScroll( popuptargetsBriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 0 )
                            mission1BriefingTextArea.setScroll( mission1BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 1 )
                            mission2BriefingTextArea.setScroll( mission2BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 2 )
                            mission3BriefingTextArea.setScroll( mission3BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 3 )
                            mission4BriefingTextArea.setScroll( mission4BriefingTextArea.getScroll() + scrollDistance );

                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_8 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                    {
                        if (gameplayMode == 1)
                            quickshotBriefingTextArea.setScroll( quickshotBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 2)
                            timeattackBriefingTextArea.setScroll( timeattackBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 3)
                            perfectshotBriefingTextArea.setScroll( perfectshotBriefingTextArea.getScroll() + scrollDistance );
                        else if (gameplayMode == 4)
                            popuptargetsBriefingTextArea.setScroll( popuptargetsBriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 0 )
                            mission1BriefingTextArea.setScroll( mission1BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 1 )
                            mission2BriefingTextArea.setScroll( mission2BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 2 )
                            mission3BriefingTextArea.setScroll( mission3BriefingTextArea.getScroll() + scrollDistance );
                        else if (storyModeStage == 3 )
                            mission4BriefingTextArea.setScroll( mission4BriefingTextArea.getScroll() + scrollDistance );

                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                    {
                        if (gameplayMode == 1)
                            quickshotBriefingTextArea.setScroll( quickshotBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 2)
                            timeattackBriefingTextArea.setScroll( timeattackBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 3)
                            perfectshotBriefingTextArea.setScroll( perfectshotBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 4)
                            popuptargetsBriefingTextArea.setScroll( popuptargetsBriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 0 )
                            mission1BriefingTextArea.setScroll( mission1BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 1 )
                            mission2BriefingTextArea.setScroll( mission2BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 2 )
                            mission3BriefingTextArea.setScroll( mission3BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 3 )
                            mission4BriefingTextArea.setScroll( mission4BriefingTextArea.getScroll() - scrollDistance );

                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                    {
                        if (gameplayMode == 1)
                            quickshotBriefingTextArea.setScroll( quickshotBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 2)
                            timeattackBriefingTextArea.setScroll( timeattackBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 3)
                            perfectshotBriefingTextArea.setScroll( perfectshotBriefingTextArea.getScroll() - scrollDistance );
                        else if (gameplayMode == 4)
                            popuptargetsBriefingTextArea.setScroll( popuptargetsBriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 0 )
                            mission1BriefingTextArea.setScroll( mission1BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 1 )
                            mission2BriefingTextArea.setScroll( mission2BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 2 )
                            mission3BriefingTextArea.setScroll( mission3BriefingTextArea.getScroll() - scrollDistance );
                        else if (storyModeStage == 3 )
                            mission4BriefingTextArea.setScroll( mission4BriefingTextArea.getScroll() - scrollDistance );

                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
            }
            //options menu
            else if ( gameState == 17 )
            {
                // Despite the name, the options wrap over two rows: up gives (x + 1) % 2, which
                // toggles between 0 and 1.
                final int NUMBER_OF_OPTIONS = 3 /*(sound & back)*/;

                //select option
                if ((deviceControlKeyState & K_FIRE) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_FIRE) == 0 )
                    {
                        mainOptionsOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & K_5) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_5) == 0 )
                    {
                        mainOptionsOptionWasSelected();
                    }
                }
                //up/down keys
                else if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_DOWN) != 0)
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_8 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
            }
            //in-game options menu
            else if ( gameState == 18 )
            {
                // Wraps over three rows: up from 0 gives (0 + 2) % 3 = 2.
                final int NUMBER_OF_OPTIONS = 4 /*(sound, main menu, resume)*/;

                //select option
                if ((deviceControlKeyState & K_FIRE) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_FIRE) == 0 )
                    {
                        ingameOptionsOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & K_5) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_5) == 0 )
                    {
                        ingameOptionsOptionWasSelected();
                    }
                }
                //up/down keys
                else if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_DOWN) != 0)
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & K_8 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
            }
            //game mode menu
            else if ( gameState == 12 )
            {
                // Six rows: five modes and back.
                final int GAMEMODE_MENU_OPTIONS = 6;

                //up/down keys
                if ((deviceControlKeyState & K_UP) != 0)
                {
                    if ((prevDeviceControlKeyState & K_UP) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + GAMEMODE_MENU_OPTIONS - 1)
                                % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & K_2) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_2) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + GAMEMODE_MENU_OPTIONS - 1)
                                % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & K_DOWN) != 0)
                {
                    if ((prevDeviceControlKeyState & K_DOWN) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + 1) % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & K_8/*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_8 /*DOWN*/) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + 1) % GAMEMODE_MENU_OPTIONS;
                }
                //select option
                else if ((deviceControlKeyState & K_FIRE) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_FIRE) == 0 )
                    {
                        gameModeMenuWasSelected();
                    }
                }
                else if ((deviceControlKeyState & K_5) != 0 )
                {
                    if ((prevDeviceControlKeyState & K_5) == 0 )
                    {
                        gameModeMenuWasSelected();
                    }
                }
            }


            // Screens that read fire from frameKeys get it through menuKeys, only on a press where
            // neither fire nor 5 was down last frame.
            if (gameState == 4 || gameState == 6
                    || gameState == 11 || gameState == 7 )
            {
                if (((deviceControlKeyState & K_FIRE) != 0 || (deviceControlKeyState & K_5) != 0)
                        && ((prevDeviceControlKeyState & K_FIRE) == 0) && ((prevDeviceControlKeyState & K_5) == 0))
                    menuKeys |= 0x10;
            }

            // Records the keys for the next fresh-press test on all menu screens.
            prevDeviceControlKeyState = deviceControlKeyState;
            return;
        }

        //in-game key handling
        //switch viewMode between 0 and 1 on a fresh key press
        if( (deviceControlKeyState & K_STAR) != 0
         && prevViewMode == viewMode
         && (prevDeviceControlKeyState & K_STAR) == 0
         && playState == 2 )
        {
            // Star flips between scope and radar view only on a fresh press, while play runs, and
            // only once updateGame has caught up with the previous flip.
            viewMode = (byte) (1 - viewMode);
        }

        if ( (deviceControlKeyState & K_POUND) != 0
         && (prevDeviceControlKeyState & K_POUND) == 0 )
        {
        }

        //cursorKeys: one bit per held direction key
        if ( (deviceControlKeyState & K_LEFT) != 0)
            cursorKeys |= 0x01;
        else
            cursorKeys &= (~0x01);

        if ( (deviceControlKeyState & K_RIGHT) != 0)
            cursorKeys |= 0x02;
        else
            cursorKeys &= (~0x02);

        if ( (deviceControlKeyState & K_UP) != 0)
            cursorKeys |= 0x04;
        else
            cursorKeys &= (~0x04);

        if ( (deviceControlKeyState & K_DOWN) != 0)
            cursorKeys |= 0x08;
        else
            cursorKeys &= (~0x08);

        //numpadKeys: numpad bits; a diagonal key sets two bits and ends the handling for this frame
        if ( (deviceControlKeyState & K_7) != 0)
        {
            // The early return skips the later checks: with a diagonal held, fire is not detected
            // and prevDeviceControlKeyState keeps its older value.
            numpadKeys |= 0x01;
            numpadKeys |= 0x08;
            return;
        }
        // Clearing both bits first lets a released diagonal stop moving even if the single keys
        // below are up.
        numpadKeys &= (~0x01);
        numpadKeys &= (~0x08);

        if ( (deviceControlKeyState & K_9) != 0)
        {
            numpadKeys |= 0x08;
            numpadKeys |= 0x02;
            return;
        }
        numpadKeys &= (~0x08);
        numpadKeys &= (~0x02);

        if ( (deviceControlKeyState & K_3) != 0)
        {
            numpadKeys |= 0x02;
            numpadKeys |= 0x04;
            return;
        }
        numpadKeys &= (~0x02);
        numpadKeys &= (~0x04);

        if ( (deviceControlKeyState & K_1) != 0)
        {
            numpadKeys |= 0x01;
            numpadKeys |= 0x04;
            return;
        }
        numpadKeys &= (~0x01);
        numpadKeys &= (~0x04);

        if ( (deviceControlKeyState & K_4) != 0)
            numpadKeys |= 0x01;
        else
            numpadKeys &= (~0x01);

        if ( (deviceControlKeyState & K_6) != 0)
            numpadKeys |= 0x02;
        else
            numpadKeys &= (~0x02);

        if ( (deviceControlKeyState & K_2) != 0)
            numpadKeys |= 0x04;
        else
            numpadKeys &= (~0x04);

        if ( (deviceControlKeyState & K_8) != 0)
            numpadKeys |= 0x08;
        else
            numpadKeys &= (~0x08);

        //fire on a fresh press
        if ( ((deviceControlKeyState & K_FIRE)  != 0 || (deviceControlKeyState & K_5) != 0)
              && ((prevDeviceControlKeyState & K_FIRE) == 0)
              && ((prevDeviceControlKeyState & K_5) == 0) )
        {
            // Fire sets a bit that run clears after one frame.
            numpadKeys |= 0x10;
        }
        prevDeviceControlKeyState = deviceControlKeyState;
    }

    /**
     * Stops current audio either way; the flag is what playAudio checks before starting a track.
     */
    public void setSoundEnabled(boolean b)
    {
        soundEnabled = b;

        if (soundEnabled)
        {
            //turn on
            soundEnabled = true;
            stopAudio();
        }
        else
        {
            //turn off
            soundEnabled = false;
            stopAudio();
        }
    }

    /**
     * Rows: 0 opens the mode menu (12), 1 instructions (8), 2 options (17), 3 the title (15). Each
     * branch resets the selection to 0.
     */
    void mainMenuOptionWasSelected()
    {
        if ( mainMenuOptionSelected == START_SELECTION )
        {
            mainMenuOptionSelected = 0;

            isMusicPlaying = false;

            storyModeStage = STARTSTAGE;
            gamemodeSelectedInMenu = 0;
            setGameState( 12 );
            stopAudio();
        }
        else if ( mainMenuOptionSelected == 3 ) //back to the title screen
        {
            mainMenuOptionSelected = 0;
            // Title images were freed on game exit paths only, but reloading returns at once when
            // they are still loaded.
            loadPngsFromBinFile(new StringBuffer().append(pngTitle).append(".wad").toString(), 6);
            allowHitAnyKey = false;
            setGameState( 15 );
        }
        else if ( mainMenuOptionSelected == INSTRUCTIONS_SELECTION ) //instructions
        {
            mainMenuOptionSelected = 0;
            setGameState( 8 );
        }
        else if( mainMenuOptionSelected == 2 ) //options
        {
            mainMenuOptionSelected = 0;
            setGameState( 17 );
        }
    }

    /**
     * Row 1 goes back to the main menu; row 0 toggles sound and saves it as 2 (on) or 1 (off).
     */
    void mainOptionsOptionWasSelected()
    {
        if (optionsMenuOptionSelected == 1)
        {
            setGameState( 2 );
            optionsMenuOptionSelected = 0;
        }
        else if (optionsMenuOptionSelected == 0)
        {
            setSoundEnabled(!soundEnabled);
            if (soundEnabled)
                accessRecord(false, "snd", 2);
            else
                accessRecord(false, "snd", 1);
        }
    }

    /**
     * Row 5 is back; rows 0-4 start the chosen mode.
     */
    void gameModeMenuWasSelected()
    {
        if (gamemodeSelectedInMenu == 5)
        {
            setGameState( 2 );
            return;
        }

        if (gamemodeSelectedInMenu == 0 || gamemodeSelectedInMenu == 1
                || gamemodeSelectedInMenu == 2
                    || gamemodeSelectedInMenu == 3
                        || gamemodeSelectedInMenu == 4 )
            beginANewGame();
    }

    /**
     * Resume clears every key bit and sets dontPlayNextFireSound, so the select press does not
     * become a shot.
     */
    void ingameOptionsOptionWasSelected()
    {
        if ( ingameOptionsMenuSelected == 2 )//resume
        {
            ingameOptionsMenuSelected = 0;
            dontPlayNextFireSound = true;
            keyState = 0;
            frameKeys = 0;
            cursorKeys = 0;
            numpadKeys = 0;
            setGameState( 5 );
        }
        else if ( ingameOptionsMenuSelected == 1 )//back to main menu
        {
            setGameState( 2 );
            ingameOptionsMenuSelected = 0;
        }
        else if ( ingameOptionsMenuSelected == 0 )//sound on/off
        {
            setSoundEnabled(!soundEnabled);
            if (soundEnabled)
                accessRecord(false, "snd", 2);
            else
                accessRecord(false, "snd", 1);
        }
    }


    /**
     * Images are loaded for the current stage, which the main menu's start set to 0, before the
     * per-game values are reset.
     */
    void beginANewGame()
    {
        aGameHasBeenStarted = true;
        loadAppropriateImages(storyModeStage, gamemodeSelectedInMenu);

        prevGameplayMode = gameplayMode;
        gameplayMode = (byte) gamemodeSelectedInMenu;
        setGameState( 3 );

        if ( gameplayMode == 0 )
            blockSize = 16;
        else
            blockSize = 8;

        //reset game constants

        lives = PLAYERLIFE;
        storyModeStage = STARTSTAGE;
        score = 0;
        bossLife = BOSSLIFE;
        totalTime = 0;
    }


    /**
     * Runs on the event thread, so it only caches; run handles the command between frames.
     */
    public void commandAction(Command c, Displayable s)
    {
        cacheCommand = c;
        cacheDisplayable = s;
    }

    /**
     * Matches by label: string 1 exits from the title, string 2 selects on menus or confirms the
     * continue prompt, string 3 goes back from instructions or state 20, string 5 opens the
     * in-game menu during play.
     */
    public void handleCommandAction(Command c, Displayable s)
    {

        String label = c.getLabel();

        if ( label.equals(silentScopeStrings[1]) )
        {
            if (gameState == 15)
            {
                isRunning = false;
            }
        }
        else if ( label.equals(silentScopeStrings[2]) )
        {
            if ( gameState == 2 )
                mainMenuOptionWasSelected();
            else if ( gameState == 17 )
                mainOptionsOptionWasSelected();
            else if ( gameState == 12 )
                gameModeMenuWasSelected();
            else if ( gameState == 18 )
                ingameOptionsOptionWasSelected();
            else if ( gameState == 11 )
                numpadKeys |= 0x10;
        }
        else if ( label.equals(silentScopeStrings[3]) )
        {
            if ( gameState == 8 )
            {
                setGameState( 2 );
                instructionsTextArea.setScroll( 0 );
                return;
            }
            else if ( gameState == 20 )
            {
                setGameState(savedGameState);
                return;
            }
        }
        else if ( label.equals(silentScopeStrings[5]) )
        {
            if ( gameState == 5 )
            {
                setGameState( 18 );
                return;
            }
        }
    }

    /**
     * Centres horizontally in the buffer using uFont's measured width.
     */
    private void drawStringCentered(Graphics graphics, String text, int y) {
        uFont.drawString(graphics, text, (BUFFER_WIDTH - uFont.stringWidth(text)) / 2, y);
    }

    // Reads (read == true) or writes a 16-bit little-endian value stored in the named record store.
    private int accessRecord(boolean read, String recordName, int value) {
        // Read returns 0 when the store has no record; errors return the incoming value. Bytes
        // {0x2C, 0x01} read as 44 + 256 = 300.
        try {
            if (read) {
                byte[] dataFromRecord = getDataFromRecord(recordName);
                if (dataFromRecord == null) {
                    return 0;
                }
                // Masking the second byte to 0xff00 keeps a negative byte from spreading its sign
                // bits.
                value = (dataFromRecord[0] & 255) + (dataFromRecord[1] << 8 & '\uff00');
            } else {
                byte[] bytes = new byte[2];
                bytes[0] = (byte) (value & 255);
                bytes[1] = (byte) (value >> 8 & 255);
                setDataToRecord(recordName, bytes, 2);
            }
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * Opens or creates the store, adds the first record or overwrites record 1, and always closes
     * it; returns false if any step or the close fails.
     */
    private final boolean setDataToRecord(String recordName, byte[] data, int length) {
        boolean success = false;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, length);
            } else {
                store.setRecord(1, data, 0, length);
            }

            success = true;
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e1) {
                success = false;
            }

        }

        return success;
    }

    /**
     * Returns record 1, or null when the store is new and getRecord throws.
     */
    private final byte[] getDataFromRecord(String recordName) {
        byte[] data = null;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);
            data = store.getRecord(1);
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e1) {
            }

        }

        return data;
    }

    /**
     * Plays the track only when sound is enabled, remembering the last track and start time. Ids
     * as called: 0 shot or player hit, 1 briefing, 2 enemy alert or extra life, 3 game over, 4
     * stage clear, 5 title.
     */
    private void playAudio(int trackId) {
        if (System.currentTimeMillis() - this.timeOfLastPlayAudioCall < 0L && (trackId == 0 || trackId == 2)) {
            this.soundAvailable = false;
        } else {
            this.soundAvailable = true;
            if (soundEnabled && !isPlay) {
                try {
                    singleTrack.play(trackId, 0);
                    lastTrack = (byte) trackId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.timeOfLastPlayAudioCall = System.currentTimeMillis();
        }
    }

    /**
     * Safe to call before initialise creates singleTrack, since it checks for null.
     */
    private void stopAudio() {
        if (singleTrack != null) {
            try {
                singleTrack.stop(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clamps negative values to 0.
     */
    private int rg(int value) {
        return value < 0 ? 0 : value;
    }

    // Story stage 2 swaps a few palette colors for darker variants.
    private void setStageColor(Graphics graphics, int color) {
        // The decimal cases are colours passed in hex elsewhere: 2200319 is 0x2192ff and 4868946
        // is 0x4a4b52. Unlisted colours pass through unchanged.
        if (storyModeStage == 2) {
            switch (color) {
                case 2200319:
                    graphics.setColor(5555764);
                    break;
                case 4868946:
                    graphics.setColor(2913820);
                    break;
                case 7040338:
                    graphics.setColor(4498988);
                    break;
                case 9736877:
                    graphics.setColor(7132756);
                    break;
                case 11908781:
                    graphics.setColor(10281604);
                    break;
                default:
                    graphics.setColor(color);
                    break;
            }
        } else {
            graphics.setColor(color);
        }
    }

    /**
     * Sets statePhase to 2, the value load() loops on.
     */
    public void resume() {
        this.statePhase = 2;
    }

    /**
     * Runs on the game thread for loading states. The first loading state selects the full map;
     * then state 1 goes to 13, 13 to the title (15) and 14 to the briefing (4). The phase and
     * deadline are reset for the next state.
     */
    private final void load() {
        repaint();
        serviceRepaints();

        do {
            statePhase = 1;

            if (gameState == 1) {
                useGameMap(ALL_LEVELS_MAP);
            }
        } while (statePhase == 2);

        if (statePhase != 2) {
            if (gameState == 1) {
                setGameState(13);
            } else if (gameState == 13) {
                setGameState(15);
            } else if (gameplayMode == 0) {
                setGameState(4);
            } else if (gameplayMode == 1) {
                setGameState(4);
            } else if (gameplayMode == 2) {
                setGameState(4);
            } else if (gameplayMode == 3) {
                setGameState(4);
            } else if (gameplayMode == 4) {
                setGameState(4);
            } else {
                setGameState(5);
            }
        }

        stateDeadline = 0L;
        statePhase = 0;
    }

    // Coordinates are scaled by 1.5 to map to screen space.
    private void fillRect(Graphics graphics, int x, int y, int w, int h) {
        // x + (x >> 1) is 1.5x rounded down (10 gives 15, 11 gives 16); the extra pixel on width
        // and height closes gaps between neighbouring scaled rectangles.
        graphics.fillRect((short) (x + (x >> 1)), (short) (y + (y >> 1)), (short) (w + (w >> 1)) + 1, (short) (h + (h >> 1)) + 1);
    }

    /**
     * Fills a 24-pixel square (16 units scaled) and outlines a triangle: a diagonal from
     * bottom-left to top-right, the right edge and the bottom edge.
     */
    private void drawDiagonalCell(Graphics graphics, int cellX, int cellY, int fillColor, int lineColor) {
        setStageColor(graphics, fillColor);
        graphics.fillRect((short) (cellX + (cellX >> 1)) + xOffset, (short)(5 + cellY + (5 + cellY >>1)) + yOffset, 24, 24);
        setStageColor(graphics, lineColor);
        graphics.drawLine((short) (cellX + (cellX >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 5 + (cellY + 5 >> 1)) + yOffset);
        graphics.drawLine((short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 5 + (cellY + 5 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset);
        graphics.drawLine((short) (cellX + (cellX >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset);
    }

    /**
     * Range background in 8-unit steps relative to the scope, all clipped to the window by
     * fillViewRect.
     */
    private void drawRangeBackground(Graphics graphics) {
        graphics.setColor(2200319);
        this.fillViewRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT, graphics);
        graphics.setColor(7829367);
        // (0 - scopeX) * 8 + shift places a map column on screen: scopeX 5 with shift 0 puts
        // column 0 at -40, outside the window.
        this.fillViewRect((0 - scopeX) * 8 + scopeShiftX, (33 - scopeY) * 8 + scopeShiftY, 592, 96, graphics);
        graphics.setColor(66, 50, 35);
        this.fillViewRect((14 - scopeX) * 8 + scopeShiftX, (8 - scopeY) * 8 + scopeShiftY, 352, 160, graphics);
    }

    /**
     * Range scenery drawn over the targets: posts, beams, hedges and railings built from
     * fillViewRect calls. Each position is (column - scopeX) << 3 plus the scroll shift.
     */
    private void drawRangeForeground(Graphics graphics) {
        byte stripe;

        graphics.setColor(12294502);

        // Seven vertical bars 8 columns apart, starting at column 10.
        for (stripe = 0; stripe < 7; ++stripe) {
            fillViewRect((10 + (stripe << 3) - scopeX << 3) + scopeShiftX, (5 - scopeY << 3) + scopeShiftY, 32, 240, graphics);
        }

        fillViewRect((10 - scopeX << 3) + scopeShiftX, (5 - scopeY << 3) + scopeShiftY, 416, 24, graphics);
        fillViewRect((10 - scopeX << 3) + scopeShiftX, (13 - scopeY << 3) + scopeShiftY, 416, 80, graphics);
        fillViewRect((10 - scopeX << 3) + scopeShiftX, (28 - scopeY << 3) + scopeShiftY, 416, 64, graphics);
        fillViewRect((30 - scopeX << 3) + scopeShiftX, (23 - scopeY << 3) + scopeShiftY, 96, 40, graphics);
        fillViewRect((8 - scopeX << 3) + scopeShiftX, (35 - scopeY << 3) + scopeShiftY, 428, 24, graphics);
        graphics.setColor(8939076);
        fillViewRect((9 - scopeX << 3) + scopeShiftX, (5 - scopeY << 3) + scopeShiftY, 432, 8, graphics);
        fillViewRect((7 - scopeX << 3) + scopeShiftX, (20 - scopeY << 3) + scopeShiftY, 464, 8, graphics);
        fillViewRect((30 - scopeX << 3) + scopeShiftX, (35 - scopeY << 3) + scopeShiftY, 96, 16, graphics);
        fillViewRect((29 - scopeX << 3) + scopeShiftX, (37 - scopeY << 3) + scopeShiftY, 112, 16, graphics);
        fillViewRect((31 - scopeX << 3) + scopeShiftX, (22 - scopeY << 3) + scopeShiftY, 80, 8, graphics);
        fillViewRect((31 - scopeX << 3) + scopeShiftX, (23 - scopeY << 3) + scopeShiftY, 8, 96, graphics);
        fillViewRect((40 - scopeX << 3) + scopeShiftX, (23 - scopeY << 3) + scopeShiftY, 8, 96, graphics);
        graphics.setColor(4469538);
        fillViewRect((9 - scopeX << 3) + scopeShiftX, (6 - scopeY << 3) + scopeShiftY - 2, 432, 2, graphics);
        fillViewRect((7 - scopeX << 3) + scopeShiftX, (21 - scopeY << 3) + scopeShiftY - 2, 464, 2, graphics);
        graphics.drawLine(scopeX + (31 - scopeX << 3) + scopeShiftX + xOffset, scopeY + (22 - scopeY << 3) + scopeShiftY + yOffset + 5, scopeX + (32 - scopeX << 3) + scopeShiftX + xOffset - 1, scopeY + (23 - scopeY << 3) + scopeShiftY + yOffset + 4);
        graphics.drawLine(scopeX + (41 - scopeX << 3) + scopeShiftX + xOffset - 1, scopeY + (22 - scopeY << 3) + scopeShiftY + yOffset + 5, scopeX + (40 - scopeX << 3) + scopeShiftX + xOffset, scopeY + (23 - scopeY << 3) + scopeShiftY + yOffset + 4);
        graphics.setColor(16759688);
        fillViewRect((8 - scopeX << 3) + scopeShiftX, (35 - scopeY << 3) + scopeShiftY, 448, 2, graphics);
        fillViewRect((29 - scopeX << 3) + scopeShiftX, (37 - scopeY << 3) + scopeShiftY, 112, 2, graphics);
        graphics.setColor(66, 50, 35);
        fillViewRect((32 - scopeX << 3) + scopeShiftX, (23 - scopeY << 3) + scopeShiftY, 64, 96, graphics);

        for (stripe = 0; stripe < 2; ++stripe) {
            graphics.setColor(0, 125, 61);
            fillViewRect((32 + stripe * 5 - scopeX << 3) + scopeShiftX, (26 - scopeY << 3) + scopeShiftY, 24, 40, graphics);
            graphics.setColor(0, 180, 90);
            fillViewRect((32 + stripe * 5 - scopeX << 3) + scopeShiftX, (26 - scopeY << 3) + scopeShiftY, 24, 1, graphics);
            graphics.setColor(0, 60, 30);

            for (byte blockRow = 0; blockRow < 7; ++blockRow) {
                fillViewRect((32 + stripe * 5 - scopeX << 3) + scopeShiftX + 4, (27 - scopeY << 3) + scopeShiftY + blockRow * 4, 16, 1, graphics);
            }
        }

        graphics.setColor(0, 125, 61);
        fillViewRect((9 - scopeX << 3) + scopeShiftX, (21 - scopeY << 3) + scopeShiftY, 16, 112, graphics);
        fillViewRect((28 - scopeX << 3) + scopeShiftX, (21 - scopeY << 3) + scopeShiftY, 16, 112, graphics);
        fillViewRect((42 - scopeX << 3) + scopeShiftX, (21 - scopeY << 3) + scopeShiftY, 16, 112, graphics);
        fillViewRect((61 - scopeX << 3) + scopeShiftX, (21 - scopeY << 3) + scopeShiftY, 16, 112, graphics);
        graphics.setColor(0, 180, 90);
        fillViewRect((9 - scopeX << 3) + scopeShiftX + 3, (21 - scopeY << 3) + scopeShiftY, 2, 112, graphics);
        fillViewRect((28 - scopeX << 3) + scopeShiftX + 3, (21 - scopeY << 3) + scopeShiftY, 2, 112, graphics);
        fillViewRect((42 - scopeX << 3) + scopeShiftX + 3, (21 - scopeY << 3) + scopeShiftY, 2, 112, graphics);
        fillViewRect((61 - scopeX << 3) + scopeShiftX + 3, (21 - scopeY << 3) + scopeShiftY, 2, 112, graphics);
        graphics.setColor(0, 60, 30);
        fillViewRect((11 - scopeX << 3) + scopeShiftX - 4, (21 - scopeY << 3) + scopeShiftY, 4, 112, graphics);
        fillViewRect((30 - scopeX << 3) + scopeShiftX - 4, (21 - scopeY << 3) + scopeShiftY, 4, 112, graphics);
        fillViewRect((44 - scopeX << 3) + scopeShiftX - 4, (21 - scopeY << 3) + scopeShiftY, 4, 112, graphics);
        fillViewRect((63 - scopeX << 3) + scopeShiftX - 4, (21 - scopeY << 3) + scopeShiftY, 4, 112, graphics);

        int block;
        // The second row draws only blocks 2 and 3; the first row draws all six.
        for (stripe = 0; stripe < 2; ++stripe) {
            for (block = 0; block < 6; ++block) {
                if (stripe != 1 || block > 1 && block < 4) {
                    graphics.setColor(16759688);
                    fillViewRect((18 + (block << 3) - scopeX << 3) + scopeShiftX, (8 + stripe * 15 - scopeY << 3) + scopeShiftY, 2, 40, graphics);
                    graphics.setColor(0, 125, 61);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (7 + stripe * 15 - scopeY << 3) + scopeShiftY, 48, 8, graphics);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (13 + stripe * 15 - scopeY << 3) + scopeShiftY, 48, 8, graphics);
                    graphics.setColor(0, 180, 90);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (7 + stripe * 15 - scopeY << 3) + scopeShiftY, 48, 1, graphics);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (13 + stripe * 15 - scopeY << 3) + scopeShiftY, 48, 2, graphics);
                    graphics.setColor(0, 60, 30);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (7 + stripe * 15 - scopeY << 3) + scopeShiftY + 6, 48, 2, graphics);
                    fillViewRect((13 + (block << 3) - scopeX << 3) + scopeShiftX, (13 + stripe * 15 - scopeY << 3) + scopeShiftY + 7, 48, 1, graphics);
                }
            }
        }

        // Posts every column from 8 to 63; the second row only over columns 11-27 and 44-60.
        for (stripe = 0; stripe < 2; ++stripe) {
            for (block = 8; block < 64; ++block) {
                if (stripe == 0 || stripe == 1 && (block >= 11 && block <= 27 || block >= 44 && block <= 60)) {
                    graphics.setColor(0, 125, 61);
                    fillViewRect((block - scopeX << 3) + scopeShiftX - 1, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 3, 10, 5, graphics);
                    fillViewRect((block - scopeX << 3) + scopeShiftX + 2, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 7, 3, 33, graphics);
                    graphics.setColor(0, 180, 90);
                    fillViewRect((block - scopeX << 3) + scopeShiftX - 1, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 4, 10, 1, graphics);
                    fillViewRect((block - scopeX << 3) + scopeShiftX + 2, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 7, 1, 33, graphics);
                    graphics.setColor(0, 60, 30);
                    fillViewRect((block - scopeX << 3) + scopeShiftX - 1, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 6, 10, 2, graphics);
                    fillViewRect((block - scopeX << 3) + scopeShiftX + 4, (15 + stripe * 15 - scopeY << 3) + scopeShiftY + 7, 1, 33, graphics);
                }
            }
        }

    }

    // Fills a rectangle clipped to the 48x48 view, then scales it by 1.5 onto the screen.
    private void fillViewRect(int x, int y, int w, int h, Graphics graphics) {
        // Clips to the 48-unit window before scaling: x = -10, w = 30 becomes x = 0, w = 20. The
        // window itself is placed at (scopeX, scopeY + 5).
        if (x <= 47 && y <= 47 && x + w >= 0 && y + h >= 0) {
            int clippedW = w;
            int clippedH = h;
            if (x < 0) {
                clippedW = x + w;
            }

            if (y < 0) {
                clippedH = y + h;
            }

            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            if (x + clippedW > 48) {
                clippedW = 48 - x;
            }

            if (y + clippedH > 48) {
                clippedH = 48 - y;
            }

            graphics.fillRect(
                    (short) (scopeX + x + (scopeX + x >> 1)) + xOffset,
                    (short) (scopeY + y + 5 + (scopeY + y + 5 >> 1)) + yOffset,
                    (short) ((clippedW + (clippedW >> 1))),
                    (short) ((clippedH + (clippedH >> 1))));
        }
    }

    /**
     * Draws a 4x4 pixel pattern from one of two palettes. Each column is drawn only where (baseX +
     * column - 38)/4 is even and below 12.
     */
    private void drawRadarTarget(int palette, int baseX, int baseY, Graphics graphics) {
        int[][] palettes = new int[][]{{4665637, 9796199, 9796199, 4665637, 1118481, 9796199, 16506265, 4665637, 9796199, 1118481, 4665637, 16506265, 4665637, 9796199, 1118481, 4665637}, {3286814, 9075054, 3286814, 3286814, 3286814, 9075054, 3286814, 3286814, 15777922, 3286814, 15777922, 9075054, 9291503, 9291503, 3286814, 3286814}};

        for (int k = 0; k < 16; ++k) {
            // k % 4 is the pixel's column and k / 4 its row.
            int cell = (baseX + k % 4 - 38) / 4;
            if (cell % 2 == 0 && cell < 12) {
                graphics.setColor(palettes[palette][k]);
                graphics.fillRect((short) (baseX + k % 4 + (baseX + k % 4 >> 1)), (short) (baseY + k / 4 + (baseY + k / 4 >> 1)), 1, 1);
            }
        }

    }

    /**
     * Sprite-strip draw: a 12x12 clip is set at the target, and common[6] is drawn shifted left by
     * column*8 units (12 pixels scaled), so only one frame shows. The previous clip is restored
     * after.
     */
    private void drawArrow(Graphics graphics, int column, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int shiftedX = x - (column * 8);
        graphics.setClip((short)(x + (x >> 1)), (short)(y + (y >> 1)), 12, 12);
        graphics.drawImage(common[6], (short)(shiftedX + (shiftedX >> 1)),
                (short) (y + (y >> 1)), Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Frees every image group, including common and title.
     */
    void exitGame() {
        deleteGameImageArrays();
        deleteTitleImages();
        deleteCommonImages();
    }

    /**
     * Top of item count (1-based) when the given number of items of itemSize share the space with
     * equal gaps: gap = (available - n*size)/(n + 1), top = count*gap + (count - 1)*size. Six rows
     * of 16 in 178 give gap 82/7 = 11, so row 2 starts at 22 + 16 = 38.
     */
    int nonPackedEvenSpacing(int divisions, int available, int count, int itemSize) {
        return count * ((available - divisions * itemSize) / (divisions + 1)) + itemSize * (count - 1);
    }

    /**
     * Packs items with 2-pixel gaps and centres the block: (start - n*size)/(n + 1) is always 2.
     * Four items of 14 in 180 give start 66, so item 1 is at 2 + (180 - 66)/2 = 59.
     */
    int getEvenSpacing(int divisions, int available, int count, int itemSize) {
        int start = divisions * (itemSize + 2) + 2;
        return count * ((start - divisions * itemSize) / (divisions + 1)) + itemSize * (count - 1) + (available - start) / 2;
    }

    /**
     * Overrides Canvas to keep OK commands in ULang's soft key slot 0 instead of adding them to
     * the display; other command types are ignored.
     */
    public void addCommand(Command command) {
        if (command != null) {
            switch (command.getCommandType()) {
                case Command.OK:
                    ULang.softKeyCmd[0] = command;
                    return;
                default:
            }
        }
    }

    /**
     * Clears whichever ULang soft key slot holds this command.
     */
    public void removeCommand(Command command) {
        if (command == ULang.softKeyCmd[0]) {
            ULang.softKeyCmd[0] = null;
        } else if (command == ULang.softKeyCmd[1]) {
            ULang.softKeyCmd[1] = null;
        }

    }

    /**
     * Key codes -6 and -7 are routed as commands from ULang soft key slots 0 and 1. Everything
     * else feeds the cheat sequence and sets keyState bits for both the digit and the game action,
     * so one key such as 2 may set K_2 and K_UP together.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -6) {
            commandAction(ULang.softKeyCmd[0], null);
        } else if (keyCode == -7) {
            commandAction(ULang.softKeyCmd[1], null);
        } else {
            // The cheat check sees raw key codes before they are mapped.
            AddKeyToCheatCodeSequence(keyCode);
            switch (keyCode) {
                case KEY_POUND:
                    keyState |= K_POUND;
                    break;
                case KEY_STAR:
                    keyState |= K_STAR;
                    break;
                case KEY_NUM0:
                    keyState |= K_0;
                    break;
                case KEY_NUM1:
                    keyState |= K_1;
                    break;
                case KEY_NUM2:
                    keyState |= K_2;
                    break;
                case KEY_NUM3:
                    keyState |= K_3;
                    break;
                case KEY_NUM4:
                    keyState |= K_4;
                    break;
                case KEY_NUM5:
                    keyState |= K_5;
                    break;
                case KEY_NUM6:
                    keyState |= K_6;
                    break;
                case KEY_NUM7:
                    keyState |= K_7;
                    break;
                case KEY_NUM8:
                    keyState |= K_8;
                    break;
                case KEY_NUM9:
                    keyState |= K_9;
                    break;
            }

            // Game actions are mapped after the digits, so direction bits come from the device's
            // key mapping.
            switch (getGameAction(keyCode)) {
                case UP:
                    keyState |= K_UP;
                    break;
                case LEFT:
                    keyState |= K_LEFT;
                    break;
                case RIGHT:
                    keyState |= K_RIGHT;
                    break;
                case DOWN:
                    keyState |= K_DOWN;
                    break;
                case FIRE:
                    keyState |= K_FIRE;
            }

        }
    }

    /**
     * Clears the same digit and game-action bits keyPressed set, so a key mapped to both releases
     * both.
     */
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_POUND:
                keyState &= ~K_POUND;
                break;
            case KEY_STAR:
                keyState &= ~K_STAR;
                break;
            case KEY_NUM0:
                keyState &= ~K_0;
                break;
            case KEY_NUM1:
                keyState &= ~K_1;
                break;
            case KEY_NUM2:
                keyState &= ~K_2;
                break;
            case KEY_NUM3:
                keyState &= ~K_3;
                break;
            case KEY_NUM4:
                keyState &= ~K_4;
                break;
            case KEY_NUM5:
                keyState &= ~K_5;
                break;
            case KEY_NUM6:
                keyState &= ~K_6;
                break;
            case KEY_NUM7:
                keyState &= ~K_7;
                break;
            case KEY_NUM8:
                keyState &= ~K_8;
                break;
            case KEY_NUM9:
                keyState &= ~K_9;
        }

        switch (getGameAction(keyCode)) {
            case UP:
                keyState &= ~K_UP;
                break;
            case LEFT:
                keyState &= ~K_LEFT;
                break;
            case RIGHT:
                keyState &= ~K_RIGHT;
                break;
            case DOWN:
                keyState &= ~K_DOWN;
                break;
            case FIRE:
                keyState &= ~K_FIRE;
        }

    }

    /**
     * Black bar across the bottom of the real screen with a white divider and the left label. The
     * text font is set back to uFont afterwards for later drawing.
     */
    protected void drawSoftKeys(Graphics graphics, String label) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight(), getWidth(), 9 + softkeyFont.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1, getWidth(), REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1);
        graphics.setFont(softkeyFont.getFont());
        if (label != null) {
            // The label is drawn only when given; paint passes null before strings exist.
            softkeyFont.drawString(graphics, label, 2, REAL_SCREEN_HEIGHT - 4 - softkeyFont.getHeight());
        }

        graphics.setFont(uFont.getFont());
    }

    /**
     * Every state change also requests a clear-only frame in paint.
     */
    void setGameState(int state) {
        gameState = (byte) state;
        preClearScreen = true;
    }
}
