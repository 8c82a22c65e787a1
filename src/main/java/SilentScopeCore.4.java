import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SilentScopeCore extends Canvas implements CommandListener, Runnable {
  private boolean dontPlayNextFireSound = false;
  private boolean gameLoaded = false;
  private static long audioPrevTime;
  private static int BUFFER_WIDTH;
  private static int BUFFER_HEIGHT;
  private static int pos;
  private static int oldPos;
  private static int spacer;
  private static boolean allowPaint = false;
  private static boolean allowHitAnyKey = false;
  private static boolean firstFrameOfTitleScreen = true;
  private static long timeA;
  public Graphics g = null;
  int onscreenDisplayHeight;
  int GAME_SCALE_WIDTH = 180;
  int GAME_SCALE_HEIGHT = 180;
  String tempString;
  int prevStoryModeStage = -1;
  int prevGamemodeSelectedInMenu = -1;
  boolean aGameHasBeenStarted = false;
  boolean gameImageArraysLoaded = false;
  private Image[] common = new Image[8];
  private Image[] commonstory = new Image[14];
  private Image[] level1 = new Image[3];
  private Image[] level3 = new Image[5];
  private Image[] level4 = new Image[1];
  private Image[] othermodes = new Image[5];
  private Image[] title = new Image[4];
  private int img_commonstory_boss1_width;
  private int img_commonstory_boss2_width;
  private short[][] enemies = new short[6][11];
  UFont uFont;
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
  private String[] silentScopeStrings;
  private boolean isCheatModeActive = false;
  private boolean flashScreen = false;
  private int currentSoftKey;
  private byte storyModeStage;
  private byte[] currentGameMap;
  private boolean stage4InUse;
  int xposition;
  private boolean firstTimeInGameModeMenu;
  private byte qtc;
  private boolean soundEnabled;
  private int deviceControlKeyState;
  private byte ctn;
  private boolean mn;
  private byte gameplayMode;
  private byte bs;
  private short ht;
  private short wds;
  private short wx;
  private short wy;
  private short rx;
  private short ry;
  private short rk;
  private boolean sh;
  private byte gameState;
  private byte gc;
  private byte ps;
  private byte psb;
  private byte ss;
  private byte ssb;
  private byte[] clc;
  private short[] tmc;
  private byte dm;
  private byte li;
  private short tm;
  private int sc;
  private int hs;
  private byte cl;
  private short shc;
  private short hic;
  private short tt;
  private short stt;
  private byte la;
  private byte bl;
  private byte ds;
  private byte dsc;
  private int kst;
  private long ms;
  private long ms0;
  private long ms1;
  private Random rnd;
  private short xOffset;
  private short yOffset;
  private short ttc;
  private byte lt;
  private byte pt;
  private byte prevGameplayMode;
  private byte mnr;
  private boolean isMusicPlaying;
  private boolean vibrationEnabled;
  private static short[] tanTable = {49, 148, 250, 357, 472, 599, 741,
      906, 1103, 1348, 1668, 2114, 2794, 3992, 6741, 20355};
  private byte[][] axy;
  private byte[][] enp;
  private byte[] chr;

  void updateGame() {
    if (uFont != null) {
      g.setFont(uFont.getFont());
    }
    ms = System.currentTimeMillis() - ms0;
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
    switch (gameState) {
      case 0:
        setGameState(1);
        break;

      case 1: // '\001'
      case 13: // '\r'
      case 14: // '\016'
        if (allowPaint && gameLoaded) {
          drawStringCentered(g, silentScopeStrings[38], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        }
        break;

      case 2: // '\002'
      {
        if (!gameLoaded) {
          gameLoaded = true;
        }
        storyModeStage = -1;
        gamemodeSelectedInMenu = -1;
        uFont.setTextColor(-1);
        if (gc == 0) {
          gc = 1;
          hs = accessPad(true, "md1", 0);
        }
        if (isMusicPlaying) {
          stopAudio();
          isMusicPlaying = false;
        }
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }

        int hiScoreFirstDigit = hs / 1000;
        int hiScoreSecondDigit = (hs / 100) % 10;
        int hiScoreThirdDigit = (hs / 10) % 10;
        int hiScoreFourthDigit = hs % 10;

        g.setColor(255, 255, 255);

        drawStringCentered(g, silentScopeStrings[6],
            getEvenSpacing(4, BUFFER_HEIGHT, 1, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[8],
            getEvenSpacing(4, BUFFER_HEIGHT, 2, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[9],
            getEvenSpacing(4, BUFFER_HEIGHT, 3, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[10],
            getEvenSpacing(4, BUFFER_HEIGHT, 4, uFont.getHeight()));
        if (mnr < 6) {
          g.setColor(0, 0, 50 * mnr);
        } else {
          g.setColor(0, 0, 50 * (11 - mnr));
        }
        mnr = (byte) ((mnr + 1) % 11);

        g.drawRect(
            1,
            getEvenSpacing(4, BUFFER_HEIGHT, mainMenuOptionSelected + 1, uFont.getHeight()),
            BUFFER_WIDTH - 2 + 0, uFont.getHeight());
        prevStoryModeStage = -1;
        prevGamemodeSelectedInMenu = -1;
        if (gameImageArraysLoaded) {
          deleteGameImageArrays();
        }
        break;
      }

      case 3: // '\003'
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        for (int enemyIndex = 0; enemyIndex < 6; enemyIndex++) {
          int base = enemyIndex * 8;
          for (int field = 0; field < 8; field++) {
            enemies[enemyIndex][field] = enemyData[storyModeStage][base + field];
          }

          enemies[enemyIndex][8] = 2;
          enemies[enemyIndex][9] = 0;
          enemies[enemyIndex][10] = 0;
        }

        dm = 0;
        gc = 0;
        cl = gameplayMode == 0 ? clc[storyModeStage]
            : (byte) 0;
        wx = 0;
        wy = 0;
        rx = 0;
        ry = 0;
        rk = 0;
        if (gameplayMode == 0) {
          tm = tmc[storyModeStage];
        } else if (gameplayMode == 1) {
          tm = 6000;
        } else {
          tm = 0;
        }
        sh = false;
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
        shc = 0;
        hic = 0;
        la = 0;
        tt = 0;
        ds = 0;
        dsc = 0;
        ps = 2;
        psb = ps;
        ss = 1;
        ssb = ss;
        ctn = 1;
        mn = true;
        ttc = 0;
        lt = 3;
        break;

      case 4: // '\004'
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        if (gc == 0) {
          if (storyModeStage == 3) {
            useGameMap(9);
            stage4InUse = true;
          } else if (stage4InUse) {
            useGameMap(6);
            stage4InUse = false;
          }
          ms1 = ms + 5000L;
          gc = 1;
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
        if (storyModeStage == 3){
          g.drawImage(commonstory[1],
              BUFFER_WIDTH - img_commonstory_boss2_width - 3,
              BUFFER_HEIGHT / 2 - commonstory[1].getHeight(), 20);
          g.drawImage(commonstory[4],
              BUFFER_WIDTH - img_commonstory_boss2_width - 3,
              BUFFER_HEIGHT / 2, 20);
        } else if (storyModeStage == 1) {
          g.drawImage(commonstory[0],
              BUFFER_WIDTH - img_commonstory_boss1_width - 3,
              BUFFER_HEIGHT / 2 - commonstory[1].getHeight(), 20);
          g.drawImage(commonstory[4],
              BUFFER_WIDTH - img_commonstory_boss1_width - 3,
              BUFFER_HEIGHT / 2, 20);
        }
        if ((kst & 0x10) != 0) {
          setGameState(5);
          gc = 0;
          bl = 5;
          stopAudio();
        }
        break;

      case 5: // '\005'
      {
        if (currentSoftKey != 5) {
          setSoftKeyTo(5);
          repaintSoftKey(g);
        }
        if (gc != 1) {
          gc = 1;
        }
        boolean fired = false;
        if (ps == 2) {
          if (ss != ssb) {
            ssb = ss;
          }
          if (ss == 1) {
            if ((kst & 8) != 0) {
              wy += gameplayMode == 0 ? 4 : 5;
              if (wy > 38) {
                wy = 38;
              }
            }
            if ((kst & 1) != 0) {
              wx -= gameplayMode == 0 ? 4 : 5;
              if (wx < 0) {
                wx = 0;
              }
            }
            if ((kst & 2) != 0) {
              wx += gameplayMode == 0 ? 4 : 5;
              if (wx > 68) {
                wx = 68;
              }
            }
            if ((kst & 4) != 0) {
              wy -= gameplayMode == 0 ? 4 : 5;
              if (wy < 0) {
                wy = 0;
              }
            }
          } else {
            boolean moved = false;
            if (pt != 0 && (deviceControlKeyState & 0x1000) == 0
                && (deviceControlKeyState & 0x8000) == 0
                && (deviceControlKeyState & 0x2000) == 0
                && (deviceControlKeyState & 0x4000) == 0) {
              pt = 0;
            }
            if (rk == 0) {
              if ((kst & 8) != 0 && wy < 38) {
                rk |= 8;
                moved = true;
              }
              if ((kst & 1) != 0 && wx > 0) {
                rk |= 1;
                wx--;
                rx = (short) -bs;
                moved = true;
              }
              if ((kst & 2) != 0) {
                if (wx < 68) {
                  rk |= 2;
                }
                moved = true;
              }
              if ((kst & 4) != 0 && wy > 0) {
                rk |= 4;
                wy--;
                ry = (short) -bs;
                moved = true;
              }
              if (moved && pt < 2) {
                pt++;
              }
            }
          }
          if (rk != 0) {
            if ((rk & 8) != 0) {
              ry -= pt <= 1 ? 4 : 8;
              if (ry <= -bs) {
                ry = 0;
                wy++;
                rk &= 0xfffffff7;
              }
            }
            if ((rk & 1) != 0) {
              rx += pt <= 1 ? 4 : 8;
              if (rx >= 0) {
                rx = 0;
                rk &= 0xfffffffe;
              }
            }
            if ((rk & 2) != 0) {
              rx -= pt <= 1 ? 4 : 8;
              if (rx <= -bs) {
                rx = 0;
                wx++;
                rk &= 0xfffffffd;
              }
            }
            if ((rk & 4) != 0) {
              ry += pt <= 1 ? 4 : 8;
              if (ry >= 0) {
                ry = 0;
                rk &= 0xfffffffb;
              }
            }
          }
          if (gameplayMode > 0) {
            wds = 0;
            if (cl == 0) {
              for (int slot = 0; slot < 6; slot++) {
                boolean spawn = false;
                if (gameplayMode == 1) {
                  spawn = slot < 2 + hic / 5;
                } else if (gameplayMode == 2) {
                  spawn = slot < 4 + hic / 10;
                } else if (gameplayMode == 3) {
                  spawn = slot < 2 + hic / 5;
                } else if (gameplayMode == 4) {
                  spawn = slot < 1 + ttc / 5 && ttc < 20;
                }
                if (spawn) {
                  if (gameplayMode == 1) {
                    enemies[slot][7] = (short) Math.abs(slot > 1 ? rnd.nextInt() % 4
                        : rnd.nextInt() % 2 * 2 + slot);
                  } else if (gameplayMode == 2) {
                    enemies[slot][7] = (short) Math.abs(slot <= 1 ? rnd.nextInt() % 2 * 2 + slot
                        : rnd.nextInt() % 3 == 0 ? rnd.nextInt() % 2 * 2
                            : rnd.nextInt() % 2 * 2 + 1);
                  } else if (gameplayMode == 3) {
                    enemies[slot][7] = (short) Math.abs(slot < 1 ? rnd
                        .nextInt() % 2 * 2 : rnd.nextInt() % 2 * 2 + 1);
                  } else if (gameplayMode == 4) {
                    enemies[slot][7] = (short) Math.abs(rnd.nextInt() % 2 * 2);
                  }
                  if (enemies[slot][7] % 2 == 0) {
                    cl++;
                    ttc++;
                  }
                  enemies[slot][8] = 2;
                  enemies[slot][6] = 0;
                  byte spawnPoint;
                  // pick a spawn point that is not taken yet
                  do {
                    spawnPoint = (byte) Math.abs(rnd.nextInt() % 10);
                  } while ((wds & 1 << spawnPoint) != 0);
                  wds |= 1 << spawnPoint;
                  enemies[slot][0] = (short) (enp[spawnPoint][0] * 8);
                  enemies[slot][1] = (short) (enp[spawnPoint][1] * 8);
                  enemies[slot][9] = 0;
                  enemies[slot][10] = 0;
                  enemies[slot][3] = enemies[slot][5] = enemies[slot][1];
                  if ((gameplayMode == 1 || gameplayMode == 2
                      || gameplayMode == 3 || gameplayMode == 4)
                      && ttc > 10) {
                    enemies[slot][2] = (short) (enemies[slot][0] - 16);
                    enemies[slot][4] = (short) (enemies[slot][0] + 16);
                  } else {
                    enemies[slot][2] = enemies[slot][4] = enemies[slot][0];
                  }
                } else {
                  enemies[slot][8] = 0;
                }
              }

            }
          }
          int aimX = gameplayMode != 0 ? wx * 8 - rx + 16
              : wx * 16 - rx + 24;
          int aimY = gameplayMode != 0 ? wy * 8 - ry + 16
              : wy * 16 - ry + 24;
          if ((kst & 0x10) != 0) {
            shc++;
            fired = true;
            sh = true;
          }
          for (int e = 5; e >= 0; e--) {
            if (enemies[e][8] == 0) {
              continue;
            }
            enemies[e][6] -= 4;
            if (enemies[e][8] == 1) {
              if (enemies[e][6] <= 0) {
                enemies[e][8] = 0;
                if (enemies[e][7] == 1 && gameplayMode == 0) {
                  if (bl <= 0) {
                    cl = 0;
                  }
                  enemies[e][8] = 5;
                  enemies[e][6] = 50;
                } else if (enemies[e][7] == 0
                    || (gameplayMode > 0 && enemies[e][7] % 2 == 0)) {
                  cl--;
                  if (cl <= 0 && gameplayMode == 4
                      && ttc >= 20) {
                    setGameState(7);
                    gc = 0;
                  }
                }
              }
              if ((enemies[e][7] != 1 || bl <= 0)
                  && gameplayMode == 0) {
                continue;
              }
            }
            if (enemies[e][8] == 2) {
              if (clc[storyModeStage] - cl == e
                  && cl > 0 && e != 0 && enemies[e][6] > 24) {
                enemies[e][6] = 24;
              }
              if (enemies[e][6] <= 0) {
                enemies[e][8] = 3;
                enemies[e][6] = 24;
                if (enemies[e][7] != 3 && gameplayMode == 0 || gameplayMode > 0) {
                  if (System.currentTimeMillis() > audioPrevTime + 250L) {
                    playAudio(2);
                  }
                  audioPrevTime = System.currentTimeMillis();
                }
              }
            } else if (enemies[e][8] == 3 && enemies[e][6] <= 0) {
              enemies[e][8] = 4;
              enemies[e][6] = 120;
            }
            if (enemies[e][8] == 4 && enemies[e][6] <= 0) {
              enemies[e][8] = 5;
              enemies[e][6] = (short) (250 - storyModeStage * 20);
            }
            if (enemies[e][8] == 5
                && enemies[e][6] <= 0
                && (gameplayMode == 0 || (enemies[e][7] % 2 == 0 && gameplayMode > 0))) {
              enemies[e][8] = 6;
              if (enemies[e][7] == enemies[e][1]) {
                enemies[e][6] = 70;
              } else {
                enemies[e][6] = 150;
              }
            }
            if (enemies[e][8] == 6 && gameplayMode == 0
                && enemies[e][6] <= 0 && enemies[e][7] <= 1) {
              int cellX = (enemies[e][0] + 12) / 16;
              int cellY = (enemies[e][1] + 8) / 16;
              int blockIndex = (cellY / 3) * 24 + cellX / 3;
              int cellIndex = currentGameMap[blockIndex] * 9 + cellY % 3 * 3 + cellX % 3;
              if (chr[cel[cellIndex]] != 0) {
                enemies[e][6] = 100;
              } else {
                if (enemies[e][7] == enemies[e][1]) {
                  enemies[e][6] = 200;
                  enemies[e][8] = 5;
                } else {
                  enemies[e][6] = 1000;
                }
                dm += 8;
                if (!isCheatModeActive) {
                  li--;
                }
                if (!dontPlayNextFireSound) {
                  playAudio(0);
                }
              }
            }
            if (enemies[e][8] == 6 && gameplayMode == 4) {
              cl = 0;
              if (ttc >= 20) {
                setGameState(7);
                gc = 0;
              }
            }
            if (sh) {
              if (dontPlayNextFireSound) {
                dontPlayNextFireSound = false;
                sh = false;
                fired = false;
              } else {
                int aimCellX = aimX / 16;
                int aimCellY = aimY / 16;
                int aimBlockIndex = (aimCellY / 3) * 24 + aimCellX / 3;
                int aimCellIndex = currentGameMap[aimBlockIndex] * 9 + aimCellY % 3 * 3 + aimCellX % 3;
                if ((chr[cel[aimCellIndex]] == 0 || gameplayMode > 0)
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
                    if (enemies[e][7] >= 3) {
                      if (!isCheatModeActive) {
                        li--;
                      }
                      dm += 8;
                    } else {
                      int points = 1;
                      switch (enemies[e][8]) {
                        case 2: // '\002'
                        case 3: // '\003'
                          points = 3;
                          break;

                        case 4: // '\004'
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
                        points *= 2;
                        if (enemies[e][7] == 1) {
                          sc += bl * 10;
                          bl = -1;
                        }
                        ds = 2;
                        dsc = 32;
                      }
                      if (enemies[e][7] != 1) {
                        sc += points;
                        tm += 500;
                      }
                    }
                    enemies[e][8] = 1;
                    enemies[e][6] = 32;
                    sh = false;
                    hic++;
                    if (enemies[e][7] == 1) {
                      bl--;
                      if (bl <= 0) {
                        sc += 20;
                        tm += 500;
                      } else {
                        enemies[e][6] = 16;
                      }
                    }
                    continue;
                  }
                  enemies[e][8] = 1;
                  enemies[e][6] = 32;
                  if (enemies[e][7] % 2 == 0) {
                    hic++;
                    if ((gameplayMode == 2 || gameplayMode == 3 || gameplayMode == 4)
                        && hic >= 20) {
                      setGameState(7);
                      gc = 0;
                    } else if (gameplayMode == 3 || gameplayMode == 4) {
                      if (aimX >= enemies[e][0] + 6
                          && aimX < enemies[e][0] + 10
                          && aimY >= enemies[e][1]
                          && aimY <= enemies[e][1] + 8) {
                        sc += 10;
                      } else if (aimX >= enemies[e][0] + 4
                          && aimX < enemies[e][0] + 12
                          && aimY >= enemies[e][1] + 8
                          && aimY <= enemies[e][1] + 16) {
                        sc += 5;
                      } else {
                        sc++;
                      }
                    }
                  } else if (gameplayMode == 2) {
                    setGameState(7);
                    gc = 0;
                  } else if (gameplayMode > 0) {
                    if (!isCheatModeActive) {
                      tm -= 500;
                    }
                    dm += 4;
                  }
                  sh = false;
                }
              }
            }
            if (la == 0 && ss == 0 && gameplayMode == 0
                && enemies[e][7] == 3 && aimX >= enemies[e][0] + 4
                && aimX < enemies[e][0] + 20 && aimY >= enemies[e][1]
                && aimY < enemies[e][1] + 48) {
              li++;
              la++;
              sc += 5;
              playAudio(2);
              ds = 3;
              dsc = 32;
            }
            if (enemies[e][10] <= 0) {
              if (enemies[e][9] == 0 || enemies[e][7] == 1
                  || gameplayMode != 0) {
                enemies[e][9] = (short) ((Math.abs(rnd.nextInt()) % 5 - 1) + 1);
                switch (enemies[e][9]) {
                  case 1: // '\001'
                    enemies[e][10] = (short) (enemies[e][5] - enemies[e][1]);
                    break;

                  case 2: // '\002'
                    int distance = enemies[e][0] - enemies[e][2];
                    if (enemies[e][7] == 1) {
                      enemies[e][10] = (short) ((distance / 8) * (Math
                          .abs(rnd.nextInt()) % 4 + 1));
                    } else {
                      enemies[e][10] = (short) distance;
                    }
                    break;

                  case 3: // '\003'
                    enemies[e][10] = (short) (enemies[e][4] - enemies[e][0]);
                    if (enemies[e][7] == 1) {
                      enemies[e][10] = (short) ((enemies[e][10] / 8) * (Math
                          .abs(rnd.nextInt()) % 4 + 1));
                    }
                    break;

                  case 4: // '\004'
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
            int step = enemies[e][7] != 1 || gameplayMode != 0 ? 2
                : storyModeStage != 3 ? 3 : 6;
            enemies[e][10] -= step;
            switch (enemies[e][9]) {
              case 1: // '\001'
                enemies[e][1] += step;
                break;

              case 2: // '\002'
                enemies[e][0] -= step;
                break;

              case 3: // '\003'
                enemies[e][0] += step;
                break;

              case 4: // '\004'
                enemies[e][1] -= step;
                break;

              default:
                break;
            }
          }

          sh = false;
          if (cl == 0 && gameplayMode == 0) {
            gc = 0;
            setGameState(6);
          }
          if (gameplayMode == 3 && shc - hic >= 3) {
            setGameState(7);
            gc = 0;
          }
        }
        if (ss == 0) {
          if (gameplayMode == 0) {
            // background tiles
            for (int row = 0; row < 4; row++) {
              for (int col = 0; col < 4; col++) {
                int mapIndex = (wy + row) / 3 * 24 + (wx + col) / 3;
                int cellIndex = currentGameMap[mapIndex] * 9 + (wy + row) % 3 * 3 + (wx + col) % 3;
                int tileX = wx + col * 16 + rx;
                int tileY = wy + row * 16 + ry;
                int xpoints[] = {tileX, tileX + 16, tileX + 16};
                int ypoints[] = {tileY + 21, tileY + 5, tileY + 21};
                switch (cel[cellIndex]) {
                  case 1: // '\001'
                    drawcel1(g, tileX, tileY, 0x6b6d52, 0x9492ad);
                    break;

                  case 2: // '\002'
                    setC(g, 0x9492ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 3: // '\003'
                    drawcel1(g, tileX, tileY, 0x9492ad, 0xb5b6ad);
                    break;

                  case 4: // '\004'
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 5: // '\005'
                    drawcel1(g, tileX, tileY, 0xb5b6ad, 0x4a4b52);
                    break;

                  case 6: // '\006'
                    setC(g, 0x4a4b52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 7: // '\007'
                    drawcel1(g, tileX, tileY, 0x4a4b52, 0x9492ad);
                    break;

                  case 8: // '\b'
                    setC(g, 0x2192ff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 9: // '\t'
                    setC(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 12: // '\f'
                    setC(g, 0x2192ff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 16: // '\020'
                    setC(g, 0x2192ff);
                    fillRect(g, tileX + 3 + xOffset, tileY + 5 + yOffset, 13, 16);
                    break;

                  case 17: // '\021'
                    drawcel1(g, tileX, tileY, 0x2192ff, 0x848274);
                    break;

                  case 18: // '\022'
                    drawcel1(g, tileX, tileY, 0x848274, 0x6b6d52);
                    break;

                  case 19: // '\023'
                    setC(g, 0x848274);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 20: // '\024'
                    drawcel1(g, tileX, tileY, 0x6b6d52, 0x9492ad);
                    break;

                  case 21: // '\025'
                    drawcel1(g, tileX, tileY, 0x9492ad, 0x848274);
                    break;

                  default:
                    break;
                }
              }

            }

            // enemy shadows
            for (int e = 0; e < 6; e++) {
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0) {
                continue;
              }
              int offsetX = enemies[e][0] - wx * 16;
              int offsetY = enemies[e][1] - wy * 16;
              if (offsetX <= -42 || offsetX >= 56 || offsetY <= -48 || offsetY >= 56) {
                continue;
              }
              int shadowX = wx + offsetX + rx;
              int shadowY = wy + offsetY + ry;
              g.setColor(0);
              for (int line = 0; line < 5; line++) {
                fillRect(g, shadowX + 4 + 5 * line + xOffset, shadowY + 5 + yOffset + 46
                    - line, 18 - line, 1);
              }

              fillRect(g, shadowX + 32 + xOffset, shadowY + 5 + 41 + yOffset, 7, 1);
            }

            // enemy sprites
            for (int e = 0; e < 6; e++) {
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0) {
                continue;
              }
              int offsetX = enemies[e][0] - wx * 16;
              int offsetY = enemies[e][1] - wy * 16;
              if (offsetX <= -24 || offsetX >= 56 || offsetY <= -48 || offsetY >= 56) {
                continue;
              }
              boolean walking = false;
              if (enemies[e][9] != 0 && (enemies[e][10] / 8 & 1) == 1) {
                walking = true;
              }
              int spriteX = wx + offsetX + rx;
              int spriteY = wy + offsetY + ry;
              boolean shooting = false;
              if (enemies[e][8] == 6) {
                shooting = true;
              }
              switch (enemies[e][7]) {
                case 0: // '\0'
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 24 && spriteY < wy + 48) {
                    if (!(shooting)) {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[3], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, 20);
                      } else {
                        g.drawImage(level3[0], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, 20);
                      }
                    } else {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[2], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, 20);
                      } else {
                        g.drawImage(level3[1], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                            + yOffset, 20);
                      }
                    }
                  }
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 48 && spriteY < wy + 24) {
                    if (!(walking)) {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      } else {
                        g.drawImage(level3[3], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      }
                    } else {
                      if (storyModeStage != 2) {
                        g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      } else {
                        g.drawImage(level3[2], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      }
                    }
                  }
                  break;

                case 1: // '\001'
                  if (storyModeStage == 3) {
                    if (spriteX > wx - 24 && spriteX < wx + 48
                        && spriteY > wy - 24 && spriteY < wy + 48) {
                      g.drawImage(commonstory[1], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                          + yOffset, 20);
                    }
                    if (spriteX > wx - 24 && spriteX < wx + 48
                        && spriteY > wy - 48 && spriteY < wy + 24) {
                      if (!(walking)) {
                        g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      } else {
                        g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                            + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                            + yOffset, 20);
                      }
                    }
                    break;
                  }
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 24 && spriteY < wy + 48) {
                    g.drawImage(commonstory[0], (short) (spriteX + (spriteX >> 1))
                        + xOffset, (short) (7 + spriteY + (7 + spriteY >> 1))
                        + yOffset, 20);
                  }
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 48 && spriteY < wy + 24) {
                    if (!(walking)) {
                      g.drawImage(commonstory[4], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                          + yOffset, 20);
                    } else {
                      g.drawImage(commonstory[5], (short) (spriteX + (spriteX >> 1))
                          + xOffset, (short) (27 + spriteY + (27 + spriteY >> 1))
                          + yOffset, 20);
                    }
                  }
                  break;

                case 3: // '\003'
                  if (spriteX > wx - 17 && spriteX < wx + 41 && spriteY > wy - 24
                      && spriteY < wy + 48) {
                    g.drawImage(common[1], (short) (spriteX + 7 + (spriteX + 7 >> 1))
                        + xOffset, (short) (5 + spriteY + (5 + spriteY >> 1)) + yOffset,
                        20);
                  }
                  break;

                case 4: // '\004'
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 48 && spriteY < wy + 48) {
                    g.drawImage(level1[1], (short) (spriteX + (spriteX >> 1)) + xOffset,
                        (short) (9 + spriteY + (9 + spriteY >> 1)) + yOffset, 20);
                  }
                  break;

                case 5: // '\005'
                  if (spriteX > wx - 24 && spriteX < wx + 48
                      && spriteY > wy - 48 && spriteY < wy + 48) {
                    g.drawImage(level1[0], (short) (spriteX + (spriteX >> 1)) + xOffset,
                        (short) (11 + spriteY + (11 + spriteY >> 1)) + yOffset, 20);
                  }
                  break;

                default:
                  break;
              }
            }

            // foreground tiles drawn over the enemies
            for (int row = 0; row < 4; row++) {
              for (int col = 0; col < 4; col++) {
                int mapIndex = (wy + row) / 3 * 24 + (wx + col) / 3;
                int cellIndex = currentGameMap[mapIndex] * 9 + (wy + row) % 3 * 3 + (wx + col) % 3;
                int tileX = wx + col * 16 + rx;
                int tileY = wy + row * 16 + ry;
                switch (cel[cellIndex]) {
                  case 8: // '\b'
                    setC(g, 0xffffff);
                    fillRect(g, tileX + 13 + xOffset, tileY + 5 + yOffset, 3, 16);
                    break;

                  case 10: // '\n'
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 16);
                    break;

                  case 11: // '\013'
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 11, 16);
                    setC(g, 0x6b6d52);
                    fillRect(g, tileX + 11 + xOffset, tileY + 5 + yOffset, 5, 16);
                    break;

                  case 13: // '\r'
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 13);
                    setC(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 18 + yOffset, 16, 3);
                    break;

                  case 14: // '\016'
                    setC(g, 0xffffff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 16, 3);
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + xOffset, tileY + 8 + yOffset, 16, 13);
                    break;

                  case 15: // '\017'
                    setC(g, 0xffffff);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 5, 16);
                    setC(g, 0xb5b6ad);
                    fillRect(g, tileX + 5 + xOffset, tileY + 5 + yOffset, 11, 16);
                    break;

                  case 16: // '\020'
                    setC(g, 0x6b6d52);
                    fillRect(g, tileX + xOffset, tileY + 5 + yOffset, 3, 16);
                    break;

                  default:
                    break;
                }
              }

            }

          } else {
            drawbg1(g);
            for (int e = 0; e < 6; e++) {
              if (enemies[e][8] == 0
                  || enemies[e][8] == 1 && (enemies[e][6] / 4 & 1) == 0
                  || enemies[e][0] - wx * 8 + 4 + rx < -24
                  || enemies[e][0] - wx * 8 + 4 + rx >= 48
                  || enemies[e][1] + 8 - wy * 8 + ry < -24
                  || enemies[e][1] + 8 - wy * 8 + ry >= 48) {
                continue;
              }
              switch (enemies[e][7]) {
                case 0: // '\0'
                  g.drawImage(othermodes[3],
                      (short) (wx + enemies[e][0] - wx * 8 + 4
                          + rx + (wx + enemies[e][0] - wx
                          * 8 + 4 + rx >> 1))
                          + xOffset,
                      (short) (wy + enemies[e][1] + 8 - wy * 8
                          + ry + 5 + (wy + enemies[e][1] + 8
                          - wy * 8 + ry + 5 >> 1))
                          + yOffset, 20);
                  break;

                case 1: // '\001'
                  g.drawImage(othermodes[4],
                      (short) (wx + enemies[e][0] - wx * 8 + 4
                          + rx + (wx + enemies[e][0] - wx
                          * 8 + 4 + rx >> 1))
                          + xOffset,
                      (short) (wy + enemies[e][1] + 8 - wy * 8
                          + ry + 5 + (wy + enemies[e][1] + 8
                          - wy * 8 + ry + 5 >> 1))
                          + yOffset, 20);
                  break;

                case 2: // '\002'
                  g.drawImage(othermodes[1],
                      (short) (wx + enemies[e][0] - wx * 8 + 4
                          + rx + (wx + enemies[e][0] - wx
                          * 8 + 4 + rx >> 1))
                          + xOffset,
                      (short) (wy + enemies[e][1] + 8 - wy * 8
                          + ry + 5 + (wy + enemies[e][1] + 8
                          - wy * 8 + ry + 5 >> 1))
                          + yOffset, 20);
                  break;

                case 3: // '\003'
                  g.drawImage(othermodes[2],
                      (short) (wx + enemies[e][0] - wx * 8 + 4
                          + rx + (wx + enemies[e][0] - wx
                          * 8 + 4 + rx >> 1))
                          + xOffset,
                      (short) (wy + enemies[e][1] + 8 - wy * 8
                          + ry + 5 + (wy + enemies[e][1] + 8
                          - wy * 8 + ry + 5 >> 1))
                          + yOffset, 20);
                  break;

                default:
                  break;
              }
            }

            drawbg2(g);
          }
          // scope overlay and black mask around it
          g.drawImage(common[5], (short) (wx + 1 + (wx + 1 >> 1))
              + xOffset, (short) (6 + wy + (6 + wy >> 1)) + yOffset, 20);
          g.setColor(0, 0, 0);
          g.fillRect(0, 0, BUFFER_WIDTH,
              (short) (6 + wy + (6 + wy >> 1)) + yOffset);
          g.fillRect(
              0,
              (short) (53 + wy + (53 + wy >> 1)) + yOffset,
              BUFFER_WIDTH,
              (short) (67 - wy + (67 - wy >> 1)) + yOffset);
          g.fillRect(0, (short) (5 + wy + (5 + wy >> 1)) + yOffset,
              (short) (1 + wx + (1 + wx >> 1)) + xOffset, 72);
          g.fillRect(
              (short) (48 + wx + (48 + wx >> 1)) + xOffset,
              (short) (5 + wy + (5 + wy >> 1)) + yOffset,
              (short) (73 - wx + (73 - wx >> 1)) + xOffset, 72);
          if (ds != 0) {
            g.setColor(0xff0000);
            int messageOffsets[] = {12, 3};
            int messageIndex = ds - 2;
            int messageY = wy >= 21 ? wy - 6 : wy + 54;
            g.setColor(0, 0, 0);
            fillRect(g, wx + messageOffsets[messageIndex] + xOffset, messageY + yOffset, 75, 12);
            uFont.setTextColor(0xff0000);
            if (ds == 3) {
              uFont.drawString(g, silentScopeStrings[34], (short) (wx + messageOffsets[messageIndex] + (wx + messageOffsets[messageIndex] >> 1)),
                  (short) (messageY + (messageY >> 1)));
            } else {
              uFont.drawString(g, silentScopeStrings[35], (short) (wx + messageOffsets[messageIndex] + (wx + messageOffsets[messageIndex] >> 1)),
                  (short) (messageY + (messageY >> 1)));
            }
            uFont.setTextColor(0xffffff);
            if (ps == 2) {
              dsc -= 4;
              if (dsc <= 0) {
                ds = 0;
              }
            }
          }
          // find the closest active enemy for the direction arrow
          int nearest = -1;
          int nearestDistance = 0xffffff;
          for (int e = 0; e < 6; e++) {
            if ((enemies[e][7] >= 3 && gameplayMode == 0)
                || (enemies[e][7] % 2 == 1 && gameplayMode > 0)
                || enemies[e][8] <= 2) {
              continue;
            }
            int dx = (enemies[e][0] + 12) - (wx * bs + 24);
            if (dx < 0) {
              dx = -dx;
            }
            int dy = (wy * bs + 24) - (enemies[e][1] + 12);
            if (dy < 0) {
              dy = -dy;
            }
            int distanceSquared = dx * dx + dy * dy;
            if (nearestDistance > distanceSquared) {
              nearest = e;
              nearestDistance = distanceSquared;
            }
          }

          int direction = -1;
          if (nearest != -1) {
            int dx = (enemies[nearest][0] + 12) - (wx * bs + 24);
            int dy = (wy * bs + 24)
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
          if (direction != -1) {
            drawArrow(g, 8 + (direction - 1) / 2, xOffset + wx + 24
                + axy[(direction - 1) / 2][0],
                yOffset + wy + 24 + axy[(direction - 1) / 2][1] + 5);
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

          if (gameplayMode == 0) {
            switch (storyModeStage) {
              case 2:
                g.drawImage(level3[4],
                    (BUFFER_WIDTH - level3[4].getWidth()) / 2, 22, 20);
                break;

              case 3: // '\003'
                g.drawImage(level4[0], (BUFFER_WIDTH - level4[0].getWidth())
                    / 2, 22, 20);
                break;

              default:
                g.drawImage(level1[2], (BUFFER_WIDTH - level1[2].getWidth()) / 2,
                    22, 20);
                break;
            }
          } else {
            g.drawImage(othermodes[0], (BUFFER_WIDTH - othermodes[0].getWidth()) / 2, 22, 20);
          }
          for (int e = 0; e < 6; e++) {
            if (enemies[e][8] <= 1) {
              continue;
            }
            int radarX = enemies[e][0] / bs + 24 + (gameplayMode > 0 ? 1 : 0);
            int radarY = enemies[e][1] / bs + 24;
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
                drawWT(enemies[e][7] / 2, radarX + xOffset, 5 + radarY + yOffset, g);
              }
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

          g.drawImage(
              common[0],
              (short) ((wx + (gameplayMode != 0 ? 18 : 16))
                  + ((wx + (gameplayMode != 0 ? 18 : 16)) >> 1))
                  + xOffset,
              (short) ((5 + (wy + (gameplayMode != 0 ? 18 : 16))) + ((5 + (wy + (gameplayMode != 0 ? 18
                  : 16))) >> 1)) + yOffset, 20);
          ds = 0;
        }
        if (fired && !dontPlayNextFireSound) {
          playAudio(0);
        }

        if (ps == 3) {
          g.setColor(255, 0, 0);
          g.fillRect(22 + xOffset, 38 + yOffset, 75, 24);
          g.setColor(255, 255, 255);
          drawStringCentered(g, silentScopeStrings[40], 44 + yOffset);
        }
        break;
      }

      case 6: // '\006'
      {
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        if (gc == 0) {
          ms1 = ms + 4000L;
          gc = 1;
          int timePenalty = tt / 600;
          if (timePenalty > 10) {
            timePenalty = 10;
          }
          sc += 10 - timePenalty;
          sc += (10 * hic) / shc;
          stt += tt;
          playAudio(4);
        }
        g.setColor(255, 255, 255);
        uFont.setTextColor(0xff0000);
        drawStringCentered(g, silentScopeStrings[41],
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                1, uFont.getHeight()));
        int minutes = tt / 6000;
        int tensOfSeconds = (tt / 1000) % 6;
        int seconds = (tt / 100) % 10;
        int tenths = (tt / 10) % 10;
        int hundredths = tt % 10;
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
            + ((100 * hic) / shc) + "%";
        drawStringCentered(
            g,
            tempString,
            getEvenSpacing(
                4,
                BUFFER_HEIGHT - onscreenDisplayHeight,
                4, uFont.getHeight()));
        if ((kst & 0x10) != 0 || ms1 - ms <= 0L) {
          if (storyModeStage == 3) {
            setGameState(7);
            sc += 10 * li;
          } else {
            setGameState(3);
          }
          storyModeStage++;
          gc = 0;
        }
        break;
      }

      case 7: // '\007'
        aGameHasBeenStarted = false;
        firstTimeInGameModeMenu = true;
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        if (gc == 0 && gameplayMode == 0) {
          gc = 1;
          if (sc > hs) {
            hs = sc;
            try {
              accessPad(false, "md1", hs);
            } catch (Exception e) {
            }
          }
        }
        g.setColor(255, 255, 255);
        if (gameplayMode == 0) {
          int rank = 9 - (sc - 60) / 30;
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[44])
                  .append(rank < 1 ? 1 : rank <= 9 ? rank : 9)
                  .toString(),
              getEvenSpacing(5, BUFFER_HEIGHT, 1, uFont.getHeight()));
          int scoreHundreds = (sc / 100) % 10;
          int scoreTens = (sc / 10) % 10;
          int scoreOnes = sc % 10;
          if (sc > hs) {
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
          int minutes = stt / 6000;
          int tensOfSeconds = (stt / 1000) % 6;
          int seconds = (stt / 100) % 10;
          int tenths = (stt / 10) % 10;
          int hundredths = stt % 10;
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
          if (gc == 0) {
            ht = (short) accessPad(true, "md2", 0);
            gc = 1;
          }
          if (hic > ht) {
            ht = hic;
            try {
              accessPad(false, "md2", ht);
            } catch (Exception e) {
            }
          }
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[45]).append(hic)
                      .toString(), getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          drawStringCentered(g,
              new StringBuffer().append(silentScopeStrings[46])
                  .append(ht).toString(), getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10,
              uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        } else if (gameplayMode == 2) {
          if (gc == 0) {
            ht = (short) accessPad(true, "md3", 0);
            gc = 1;
          }
          if (ht == 0) {
            ht = 9999;
          }
          if (hic >= 20 && tm < ht) {
            ht = tm;
            try {
              accessPad(false, "md3", ht);
            } catch (Exception e) {
            }
          }
          if (hic >= 20) {
            int timeThousands = tm / 1000;
            int timeHundreds = (tm / 100) % 10;
            int timeTens = (tm / 10) % 10;
            int timeOnes = tm % 10;
            tempString = silentScopeStrings[47]
                + timeThousands + timeHundreds + "." + timeTens + timeOnes;
            drawStringCentered(g, tempString, getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          } else {
            drawStringCentered(g, silentScopeStrings[48],
                getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          }
          int bestThousands = ht / 1000;
          int bestHundreds = (ht / 100) % 10;
          int bestTens = (ht / 10) % 10;
          int bestOnes = ht % 10;
          tempString = silentScopeStrings[46]
              + bestThousands + bestHundreds + "." + bestTens + bestOnes;
          drawStringCentered(g, tempString, getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10,
              uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        } else if (gameplayMode == 3 || gameplayMode == 4) {
          if (gc == 0) {
            ht = (short) accessPad(true, gameplayMode != 3 ? "md5" : "md4", 0);
            gc = 1;
          }
          if (sc > ht) {
            ht = (short) sc;
            try {
              accessPad(false, gameplayMode != 3 ? "md5" : "md4", ht);
            } catch (Exception e) {
            }
          }
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[49]).append(sc).append("00").toString(), getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[46]).append(ht).append("00").toString(), getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
          g.setColor(30, 50, 255);
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
          g.setColor(0xffffff);
          drawStringCentered(g, silentScopeStrings[51], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        }
        if ((kst & 0x10) != 0) {
          setGameState(2);
          gc = 0;
        }
        break;

      case 8: // '\b'
        if (currentSoftKey != 3) {
          setSoftKeyTo(3);
          repaintSoftKey(g);
        }
        instructionsTextArea.paint(g);
        break;

      case 20: // '\024'
        if (currentSoftKey != 3) {
          setSoftKeyTo(3);
          repaintSoftKey(g);
        }
        uFont.setTextColor(0xffffff);
        drawStringCentered(g, silentScopeStrings[40], (BUFFER_HEIGHT / 2) - (uFont.getHeight() / 2));
        break;

      case 9: // '\t'
      case 10: // '\n'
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
        if (gc == 0) {
          ms1 = ms + 3000L;
          gc = 1;
          stopAudio();
        }
        if ((ms1 - ms) > 0L) {
          break;
        }
        if (ctn <= 0 || gameplayMode > 0) {
          setGameState(7);
          playAudio(3);
          isMusicPlaying = true;
          gc = 0;
        } else if (ctn > 0) {
          setGameState(11);
        }
        break;

      case 11: // '\013'
        if (currentSoftKey != 2) {
          setSoftKeyTo(2);
          repaintSoftKey(g);
        }
        if ((kst & 4) != 0) {
          mn = true;
        }

        if ((kst & 8) != 0) {
          mn = false;
        }

        if ((kst & 0x10) != 0) {
          if (mn) {
            setGameState(5);
            li = 3;
            tm = tmc[storyModeStage];
            ctn--;
          } else {
            setGameState(7);
            gc = 0;
          }
        }
        g.setColor(255, 0, 0);
        if (mn) {
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
        } else {
          g.fillRect(5, getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()), BUFFER_WIDTH - 10, uFont.getHeight());
        }
        drawStringCentered(g, silentScopeStrings[52], getEvenSpacing(3, BUFFER_HEIGHT, 1, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[53], getEvenSpacing(3, BUFFER_HEIGHT, 2, uFont.getHeight()));
        drawStringCentered(g, silentScopeStrings[54], getEvenSpacing(3, BUFFER_HEIGHT, 3, uFont.getHeight()));
        break;

      case 12: // '\f'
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

        if (common[0].getHeight() > uFont.getHeight()) {
          pos = common[0].getHeight() + 2;
        } else {
          pos = uFont.getHeight();
        }
        spacer = (pos - uFont.getHeight()) / 2;
        uFont.drawString(g, silentScopeStrings[19],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 1, pos) + 0);
        uFont.drawString(g, silentScopeStrings[20],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 2, pos) + 0);
        uFont.drawString(g, silentScopeStrings[21],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 3, pos) + 0);
        uFont.drawString(g, silentScopeStrings[22],
                1 + common[0].getWidth() + 2,
                nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 4, pos) + 0);
        uFont.drawString(g, silentScopeStrings[23],
            1 + common[0].getWidth() + 2,
            nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 5, pos) + 0);
        drawStringCentered(g, silentScopeStrings[10],
            nonPackedEvenSpacing(6, BUFFER_HEIGHT - 2, 6, pos) + 0);
        if (mnr < 6) {
          g.setColor(50 * mnr, 0, 0);
        } else {
          g.setColor(50 * (11 - mnr), 0, 0);
        }
        mnr = (byte) ((mnr + 1) % 11);

        switch (gamemodeSelectedInMenu) {
          case 0:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 1, pos),
                        BUFFER_WIDTH - 2 + 0,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 1, pos) + 1,
                        20);
            break;

          case 1:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 2, pos),
                        BUFFER_WIDTH - 2 + 0,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 2, pos) + 1,
                        20);
            break;

          case 2:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 3, pos),
                        BUFFER_WIDTH - 2 + 0,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 3, pos) + 1,
                        20);
            break;

          case 3:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 4, pos),
                        BUFFER_WIDTH - 2 + 0,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 4, pos) + 1,
                        20);
            break;

          case 4:
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 5, pos),
                        BUFFER_WIDTH - 2 + 0,
                        common[0].getHeight() + 1);
            g.drawImage(common[0], 2,
                        nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 5, pos) + 1,
                        20);
            break;

          case 5:
            if (mnr < 6) {
              g.setColor(0, 0, 50 * mnr);
            } else {
              g.setColor(0, 0, 50 * (11 - mnr));
            }
            g.drawRect(1, nonPackedEvenSpacing(6, BUFFER_HEIGHT - 5, 6, pos),
                BUFFER_WIDTH - 2 + 0, common[0].getHeight() + 1);
            break;

          default:
            break;
        }

        if ((kst & 0x10) != 0) {
          prevGameplayMode = gameplayMode;
          gameplayMode = (byte) gamemodeSelectedInMenu;
          setGameState(3);
          if (gameplayMode == 0) {
            bs = 16;
          } else {
            bs = 8;
          }
          li = 3;
          storyModeStage = 0;
          sc = 0;
          bl = 5;
          stt = 0;
        }
        break;

      case 15: // '\017'
        if (firstFrameOfTitleScreen) {
          timeA = System.currentTimeMillis();
          firstFrameOfTitleScreen = false;
        }
        if (System.currentTimeMillis() - timeA >= 250L) {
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
        pos = (BUFFER_WIDTH - title[0].getWidth()) / 2;
        g.drawImage(title[0], pos, pos, 20);
        if ((pos + title[0].getWidth() + title[1].getWidth()) > BUFFER_WIDTH) {
          g.drawImage(title[1], BUFFER_WIDTH - title[1].getWidth(), pos
              + title[0].getHeight(), 20);
        } else {
          g.drawImage(title[1], pos + title[0].getWidth(), pos
              + title[0].getHeight(), 20);
        }
        oldPos = pos;
        pos = BUFFER_HEIGHT - title[0].getHeight() - pos
            - title[2].getHeight() - uFont.getHeight();
        pos /= 3;
        g.drawImage(title[2], (BUFFER_WIDTH - title[2].getWidth()) / 2,
            oldPos + title[0].getHeight() + pos, 20);
        if (mnr < 6) {
          g.setColor(50 * mnr, 50 * mnr, 50 * mnr);
        } else {
          g.setColor(50 * (11 - mnr), 50 * (11 - mnr), 50
              * (11 - mnr));
        }
        mnr = (byte) ((mnr + 1) % 11);
        uFont.setTextColor(g.getColor());
        drawStringCentered(g, silentScopeStrings[0], oldPos + title[0].getHeight() + pos +
            title[2].getHeight() + pos);
        break;

      case 16: // '\020'
        if (currentSoftKey != 4) {
          setSoftKeyTo(4);
          repaintSoftKey(g);
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
        break;

      case 17: // '\021' options menu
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
        if (mnr < 6) {
          g.setColor(0, 0, 50 * mnr);
        } else {
          g.setColor(0, 0, 50 * (11 - mnr));
        }
        mnr = (byte) ((mnr + 1) % 11);

        g.drawRect(1, getEvenSpacing(menuSize, BUFFER_HEIGHT, optionsMenuOptionSelected + 1, uFont.getHeight()), BUFFER_WIDTH - 2, uFont.getHeight());
        break;
      }

      case 18: // '\022'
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

        if (mnr < 6) {
          g.setColor(0, 0, 50 * mnr);
        } else {
          g.setColor(0, 0, 50 * (11 - mnr));
        }
        mnr = (byte) ((mnr + 1) % 11);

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
    if (gameState >= 4 && gameState <= 6) {
      if (gameState == 5) {
        if (ps == 2) {
          tt = (short) (tt + 6);
          if (gameplayMode <= 1) {
            if (!(isCheatModeActive)) {
              tm = (short) (tm - 6);
            }
          } else {
            tm = (short) (tm + 6);
          }
          if (tm <= 0 && gameplayMode <= 1) {
            tm = 0;
            setGameState(9);
            gc = 0;
          }
          if (tm >= 9999 && gameplayMode == 2) {
            setGameState(7);
            gc = 0;
          }
          if (dm != 0) {
            g.setColor(255, 0, 0);
            g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT - onscreenDisplayHeight);
            g.drawImage(common[3], 52 + xOffset, 41 + yOffset, 20);
            dm = (byte) (dm - 2);
            if (vibrationEnabled) {
              qtc = 1;
            }
          } else if (li <= 0) {
            li = 0;
            setGameState(10);
            gc = 0;
          }
        }

        // boss health bar
        if ((storyModeStage == 3 || storyModeStage == 1) && enemies[0][8] >= 4) {
          byte healthBars;
          if (bl <= 0) {
            healthBars = 0;
          } else {
            healthBars = bl;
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
      if (gameState != 4) {
        g.setColor(0, 0, 170);
        g.fillRect(0, BUFFER_HEIGHT - 0 - onscreenDisplayHeight + 0,
            BUFFER_WIDTH, onscreenDisplayHeight);
        g
            .drawImage(common[4], 2, BUFFER_HEIGHT - 0 - onscreenDisplayHeight
                + (onscreenDisplayHeight / 4) + 0, 6);
        if (gameplayMode != 3 && gameplayMode != 4) {
          int timeThousands = tm / 1000;
          int timeHundreds = (tm / 100) % 10;
          int timeTens = (tm / 10) % 10;
          int timeOnes = tm % 10;
          String timeString = " "
              + timeThousands
              + timeHundreds
              + "."
              + timeTens
              + timeOnes;
          int labelBoxWidth = BUFFER_WIDTH - xposition - 2
              - (2 + common[4].getWidth() + 2);
          g.setColor(0, 0, 0);
          g.fillRect(2 + common[4].getWidth() + 1,
              BUFFER_HEIGHT - 0 - onscreenDisplayHeight + 1 + 0,
              labelBoxWidth + 4, uFont.getHeight());
          int labelCenterX = 2+ common[4].getWidth() + 2 + labelBoxWidth / 2;
          uFont.setTextColor(0xff0000);
          uFont.drawString(g, silentScopeStrings[32],
              0 + labelCenterX + 1
                  - (uFont.stringWidth(silentScopeStrings[32])) / 2,
              BUFFER_HEIGHT - 0 - onscreenDisplayHeight + 1 + 0);
          uFont.setTextColor(0xffffff);
          if (tm < 1000 && gameplayMode <= 1) {
            g.setColor(255, 0, 0);
          } else {
            g.setColor(255, 255, 255);
          }
          uFont.drawString(g, timeString, BUFFER_WIDTH
                  - uFont.stringWidth(timeString)
                  - 1, BUFFER_HEIGHT - 0 - onscreenDisplayHeight + 1 + 0);
        } else {
          g.setColor(0xffffff);
          String hitCountString = new StringBuffer().append(hic).append("/").append(ttc).toString();
          uFont.drawString(g, hitCountString, BUFFER_WIDTH
              - uFont.stringWidth(hitCountString) - 1,
              BUFFER_HEIGHT - 0 - onscreenDisplayHeight + 1 + 0);
        }
        g.setColor(255, 255, 255);

        if (gameplayMode == 0) {
          g.drawImage(common[2], 2,
              BUFFER_HEIGHT - 0 - (onscreenDisplayHeight / 4) + 1 + 0, 6);
          uFont.drawString(g, new StringBuffer().append("x").append(li).toString(),
                  2 + common[2].getWidth() + 1, BUFFER_HEIGHT - 0 - (onscreenDisplayHeight / 2) + 1 + 0);
          int scoreHundreds = (sc / 100) % 10;
          int scoreTens = (sc / 10) % 10;
          int scoreOnes = sc % 10;
          String scoreString = silentScopeStrings[33]
              + " "
              + scoreHundreds + scoreTens + scoreOnes + "00";
          uFont.drawString(
              g,
              scoreString,
              BUFFER_WIDTH
                  - uFont.stringWidth(scoreString)
                  - 1, BUFFER_HEIGHT - 0 - (onscreenDisplayHeight / 2) + 1
                  + 0);
        } else if (gameplayMode != 3 && gameplayMode != 4) {
          drawStringCentered(g, new StringBuffer().append(silentScopeStrings[50]).append(hic).toString(), BUFFER_HEIGHT
              - 0 - (onscreenDisplayHeight / 2) + 1 + 0);
        } else {
          int scoreHundreds = (sc / 100) % 10;
          int scoreTens = (sc / 10) % 10;
          int scoreOnes = sc % 10;
          drawStringCentered(
              g,
              new StringBuffer().append(silentScopeStrings[33]).append("0")
                  .append(scoreHundreds).append(scoreTens).append(scoreOnes).append("00").toString(),
                  BUFFER_HEIGHT
              - 0 - (onscreenDisplayHeight / 2) + 1 + 0);
        }
      } else {
        drawStringCentered(g, silentScopeStrings[55], BUFFER_HEIGHT - 1
            - uFont.getHeight() + 0);
        if (mnr < 6) {
          g.setColor(50 * mnr, 0, 0);
        } else {
          g.setColor(50 * (11 - mnr), 0, 0);
        }
        mnr = (byte) ((mnr + 1) % 11);
        g.drawRect(1, BUFFER_HEIGHT - 1 - uFont.getHeight() + 0, BUFFER_WIDTH
            - 2 + 0, uFont.getHeight());
      }

    }
    if (flashScreen) {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
      flashScreen = false;
    }
  }
}
