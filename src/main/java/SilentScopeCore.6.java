import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class SilentScopeCore extends Canvas implements CommandListener, Runnable {
    private static int BUFFER_WIDTH;
    private static int BUFFER_HEIGHT;
    private static int REAL_SCREEN_HEIGHT;
    SingleTrack singleTrack;
    private Image[] common = new Image[8];
    UFont uFont;
    UFont softkeyFont;
    private boolean preClearScreen;
    private byte storyModeStage;
    private byte pn;
    private boolean isPlay;
    private boolean soundEnabled;
    private byte gameplayMode;
    private byte bs;
    private short wx;
    private short wy;
    private short rx;
    private short ry;
    private byte gameState;
    private byte gc;
    private long ms1;
    private short xOffset;
    private short yOffset;
    private boolean soundAvailable;
    private long timeOfLastPlayAudioCall;
    protected int keyState;

    private void drawStringCentered(Graphics graphics, String text, int y) {
        uFont.drawString(graphics, text, (BUFFER_WIDTH - uFont.stringWidth(text)) / 2, y);
    }

    // Reads (read == true) or writes a 16-bit little-endian value stored in the named record store.
    private int accessPad(boolean read, String recordName, int value) {
        try {
            if (read) {
                byte[] dataFromRecord = getDataFromRecord(recordName);
                if (dataFromRecord == null) {
                    return 0;
                }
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

    private final boolean setDataToRecord(String recordName, byte[] data, int length) {
        int unusedIndex = 0;
        boolean success = false;
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);
            int index = store.getNumRecords();
            if (index == 0) {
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

    private final byte[] getDataFromRecord(String recordName) {
        Object unused = null;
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

    private void playAudio(int trackId) {
        if (System.currentTimeMillis() - this.timeOfLastPlayAudioCall < 0L && (trackId == 0 || trackId == 2)) {
            this.soundAvailable = false;
        } else {
            this.soundAvailable = true;
            if (soundEnabled && !isPlay) {
                try {
                    singleTrack.play(trackId, 0);
                    pn = (byte) trackId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.timeOfLastPlayAudioCall = System.currentTimeMillis();
        }
    }

    private void stopAudio() {
        if (singleTrack != null) {
            try {
                singleTrack.stop(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private int rg(int value) {
        return value < 0 ? 0 : value;
    }

    // Story stage 2 swaps a few palette colors for darker variants.
    private void setC(Graphics graphics, int color) {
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

    public void resume() {
        this.gc = 2;
    }

    private final void load() {
        repaint();
        serviceRepaints();

        do {
            gc = 1;

            if (gameState == 1) {
                useGameMap(6);
            }
        } while (gc == 2);

        if (gc != 2) {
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

        ms1 = 0L;
        gc = 0;
    }

    // Coordinates are scaled by 1.5 to map to screen space.
    private void fillRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.fillRect((short) (x + (x >> 1)), (short) (y + (y >> 1)), (short) (w + (w >> 1)) + 1, (short) (h + (h >> 1)) + 1);
    }

    private void drawcel1(Graphics graphics, int cellX, int cellY, int fillColor, int lineColor) {
        setC(graphics, fillColor);
        graphics.fillRect((short) (cellX + (cellX >> 1)) + xOffset, (short)(5 + cellY + (5 + cellY >>1)) + yOffset, 24, 24);
        setC(graphics, lineColor);
        graphics.drawLine((short) (cellX + (cellX >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 5 + (cellY + 5 >> 1)) + yOffset);
        graphics.drawLine((short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 5 + (cellY + 5 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset);
        graphics.drawLine((short) (cellX + (cellX >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset, (short) (cellX + 16 + (cellX + 16 >> 1)) + xOffset, (short) (cellY + 21 + (cellY + 21 >> 1)) + yOffset);
    }

    private void drawbg1(Graphics graphics) {
        graphics.setColor(2200319);
        this.fRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT, graphics);
        graphics.setColor(7829367);
        this.fRect((0 - wx) * 8 + rx, (33 - wy) * 8 + ry, 592, 96, graphics);
        graphics.setColor(66, 50, 35);
        this.fRect((14 - wx) * 8 + rx, (8 - wy) * 8 + ry, 352, 160, graphics);
    }

    private void drawbg2(Graphics graphics) {
        byte stripe;

        graphics.setColor(12294502);

        for (stripe = 0; stripe < 7; ++stripe) {
            fRect((10 + (stripe << 3) - wx << 3) + rx, (5 - wy << 3) + ry, 32, 240, graphics);
        }

        fRect((10 - wx << 3) + rx, (5 - wy << 3) + ry, 416, 24, graphics);
        fRect((10 - wx << 3) + rx, (13 - wy << 3) + ry, 416, 80, graphics);
        fRect((10 - wx << 3) + rx, (28 - wy << 3) + ry, 416, 64, graphics);
        fRect((30 - wx << 3) + rx, (23 - wy << 3) + ry, 96, 40, graphics);
        fRect((8 - wx << 3) + rx, (35 - wy << 3) + ry, 428, 24, graphics);
        graphics.setColor(8939076);
        fRect((9 - wx << 3) + rx, (5 - wy << 3) + ry, 432, 8, graphics);
        fRect((7 - wx << 3) + rx, (20 - wy << 3) + ry, 464, 8, graphics);
        fRect((30 - wx << 3) + rx, (35 - wy << 3) + ry, 96, 16, graphics);
        fRect((29 - wx << 3) + rx, (37 - wy << 3) + ry, 112, 16, graphics);
        fRect((31 - wx << 3) + rx, (22 - wy << 3) + ry, 80, 8, graphics);
        fRect((31 - wx << 3) + rx, (23 - wy << 3) + ry, 8, 96, graphics);
        fRect((40 - wx << 3) + rx, (23 - wy << 3) + ry, 8, 96, graphics);
        graphics.setColor(4469538);
        fRect((9 - wx << 3) + rx, (6 - wy << 3) + ry - 2, 432, 2, graphics);
        fRect((7 - wx << 3) + rx, (21 - wy << 3) + ry - 2, 464, 2, graphics);
        graphics.drawLine(wx + (31 - wx << 3) + rx + xOffset, wy + (22 - wy << 3) + ry + yOffset + 5, wx + (32 - wx << 3) + rx + xOffset - 1, wy + (23 - wy << 3) + ry + yOffset + 4);
        graphics.drawLine(wx + (41 - wx << 3) + rx + xOffset - 1, wy + (22 - wy << 3) + ry + yOffset + 5, wx + (40 - wx << 3) + rx + xOffset, wy + (23 - wy << 3) + ry + yOffset + 4);
        graphics.setColor(16759688);
        fRect((8 - wx << 3) + rx, (35 - wy << 3) + ry, 448, 2, graphics);
        fRect((29 - wx << 3) + rx, (37 - wy << 3) + ry, 112, 2, graphics);
        graphics.setColor(66, 50, 35);
        fRect((32 - wx << 3) + rx, (23 - wy << 3) + ry, 64, 96, graphics);

        for (stripe = 0; stripe < 2; ++stripe) {
            graphics.setColor(0, 125, 61);
            fRect((32 + stripe * 5 - wx << 3) + rx, (26 - wy << 3) + ry, 24, 40, graphics);
            graphics.setColor(0, 180, 90);
            fRect((32 + stripe * 5 - wx << 3) + rx, (26 - wy << 3) + ry, 24, 1, graphics);
            graphics.setColor(0, 60, 30);

            for (byte blockRow = 0; blockRow < 7; ++blockRow) {
                fRect((32 + stripe * 5 - wx << 3) + rx + 4, (27 - wy << 3) + ry + blockRow * 4, 16, 1, graphics);
            }
        }

        graphics.setColor(0, 125, 61);
        fRect((9 - wx << 3) + rx, (21 - wy << 3) + ry, 16, 112, graphics);
        fRect((28 - wx << 3) + rx, (21 - wy << 3) + ry, 16, 112, graphics);
        fRect((42 - wx << 3) + rx, (21 - wy << 3) + ry, 16, 112, graphics);
        fRect((61 - wx << 3) + rx, (21 - wy << 3) + ry, 16, 112, graphics);
        graphics.setColor(0, 180, 90);
        fRect((9 - wx << 3) + rx + 3, (21 - wy << 3) + ry, 2, 112, graphics);
        fRect((28 - wx << 3) + rx + 3, (21 - wy << 3) + ry, 2, 112, graphics);
        fRect((42 - wx << 3) + rx + 3, (21 - wy << 3) + ry, 2, 112, graphics);
        fRect((61 - wx << 3) + rx + 3, (21 - wy << 3) + ry, 2, 112, graphics);
        graphics.setColor(0, 60, 30);
        fRect((11 - wx << 3) + rx - 4, (21 - wy << 3) + ry, 4, 112, graphics);
        fRect((30 - wx << 3) + rx - 4, (21 - wy << 3) + ry, 4, 112, graphics);
        fRect((44 - wx << 3) + rx - 4, (21 - wy << 3) + ry, 4, 112, graphics);
        fRect((63 - wx << 3) + rx - 4, (21 - wy << 3) + ry, 4, 112, graphics);

        int block;
        for (stripe = 0; stripe < 2; ++stripe) {
            for (block = 0; block < 6; ++block) {
                if (stripe != 1 || block > 1 && block < 4) {
                    graphics.setColor(16759688);
                    fRect((18 + (block << 3) - wx << 3) + rx, (8 + stripe * 15 - wy << 3) + ry, 2, 40, graphics);
                    graphics.setColor(0, 125, 61);
                    fRect((13 + (block << 3) - wx << 3) + rx, (7 + stripe * 15 - wy << 3) + ry, 48, 8, graphics);
                    fRect((13 + (block << 3) - wx << 3) + rx, (13 + stripe * 15 - wy << 3) + ry, 48, 8, graphics);
                    graphics.setColor(0, 180, 90);
                    fRect((13 + (block << 3) - wx << 3) + rx, (7 + stripe * 15 - wy << 3) + ry, 48, 1, graphics);
                    fRect((13 + (block << 3) - wx << 3) + rx, (13 + stripe * 15 - wy << 3) + ry, 48, 2, graphics);
                    graphics.setColor(0, 60, 30);
                    fRect((13 + (block << 3) - wx << 3) + rx, (7 + stripe * 15 - wy << 3) + ry + 6, 48, 2, graphics);
                    fRect((13 + (block << 3) - wx << 3) + rx, (13 + stripe * 15 - wy << 3) + ry + 7, 48, 1, graphics);
                }
            }
        }

        for (stripe = 0; stripe < 2; ++stripe) {
            for (block = 8; block < 64; ++block) {
                if (stripe == 0 || stripe == 1 && (block >= 11 && block <= 27 || block >= 44 && block <= 60)) {
                    graphics.setColor(0, 125, 61);
                    fRect((block - wx << 3) + rx - 1, (15 + stripe * 15 - wy << 3) + ry + 3, 10, 5, graphics);
                    fRect((block - wx << 3) + rx + 2, (15 + stripe * 15 - wy << 3) + ry + 7, 3, 33, graphics);
                    graphics.setColor(0, 180, 90);
                    fRect((block - wx << 3) + rx - 1, (15 + stripe * 15 - wy << 3) + ry + 4, 10, 1, graphics);
                    fRect((block - wx << 3) + rx + 2, (15 + stripe * 15 - wy << 3) + ry + 7, 1, 33, graphics);
                    graphics.setColor(0, 60, 30);
                    fRect((block - wx << 3) + rx - 1, (15 + stripe * 15 - wy << 3) + ry + 6, 10, 2, graphics);
                    fRect((block - wx << 3) + rx + 4, (15 + stripe * 15 - wy << 3) + ry + 7, 1, 33, graphics);
                }
            }
        }

    }

    // Fills a rectangle clipped to the 48x48 view, then scales it by 1.5 onto the screen.
    private void fRect(int x, int y, int w, int h, Graphics graphics) {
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
                    (short) (wx + x + (wx + x >> 1)) + xOffset,
                    (short) (wy + y + 5 + (wy + y + 5 >> 1)) + yOffset,
                    (short) ((clippedW + (clippedW >> 1))),
                    (short) ((clippedH + (clippedH >> 1))));
        }
    }

    private void drawWT(int palette, int baseX, int baseY, Graphics graphics) {
        int[][] palettes = new int[][]{{4665637, 9796199, 9796199, 4665637, 1118481, 9796199, 16506265, 4665637, 9796199, 1118481, 4665637, 16506265, 4665637, 9796199, 1118481, 4665637}, {3286814, 9075054, 3286814, 3286814, 3286814, 9075054, 3286814, 3286814, 15777922, 3286814, 15777922, 9075054, 9291503, 9291503, 3286814, 3286814}};

        for (int k = 0; k < 16; ++k) {
            int cell = (baseX + k % 4 - 38) / 4;
            if (cell % 2 == 0 && cell < 12) {
                graphics.setColor(palettes[palette][k]);
                graphics.fillRect((short) (baseX + k % 4 + (baseX + k % 4 >> 1)), (short) (baseY + k / 4 + (baseY + k / 4 >> 1)), 1, 1);
            }
        }

    }

    private void drawArrow(Graphics graphics, int column, int x, int y) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int shiftedX = x - (column * 8);
        graphics.setClip((short)(x + (x >> 1)), (short)(y + (y >> 1)), 12, 12);
        graphics.drawImage(common[6], (short)(shiftedX + (shiftedX >> 1)),
                (short) (y + (y >> 1)), 20);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    void exitGame() {
        deleteGameImageArrays();
        deleteTitleImages();
        deleteCommonImages();
    }

    int nonPackedEvenSpacing(int divisions, int available, int count, int itemSize) {
        return count * ((available - divisions * itemSize) / (divisions + 1)) + itemSize * (count - 1);
    }

    int getEvenSpacing(int divisions, int available, int count, int itemSize) {
        int start = divisions * (itemSize + 2) + 2;
        return count * ((start - divisions * itemSize) / (divisions + 1)) + itemSize * (count - 1) + (available - start) / 2;
    }

    public void addCommand(Command command) {
        if (command != null) {
            switch (command.getCommandType()) {
                case 4:
                    ULang.softKeyCmd[0] = command;
                    return;
                default:
            }
        }
    }

    public void removeCommand(Command command) {
        if (command == ULang.softKeyCmd[0]) {
            ULang.softKeyCmd[0] = null;
        } else if (command == ULang.softKeyCmd[1]) {
            ULang.softKeyCmd[1] = null;
        }

    }

    protected void keyPressed(int keyCode) {
        if (keyCode == 0) {
            commandAction(ULang.softKeyCmd[0], null);
        } else if (keyCode == 0) {
            commandAction(ULang.softKeyCmd[1], null);
        } else {
            AddKeyToCheatCodeSequence(keyCode);
            switch (keyCode) {
                case 35:
                    keyState |= 2048;
                    break;
                case 42:
                    keyState |= 1024;
                    break;
                case 48:
                    keyState |= 1;
                    break;
                case 49:
                    keyState |= 2;
                    break;
                case 50:
                    keyState |= 4;
                    break;
                case 51:
                    keyState |= 8;
                    break;
                case 52:
                    keyState |= 16;
                    break;
                case 53:
                    keyState |= 32;
                    break;
                case 54:
                    keyState |= 64;
                    break;
                case 55:
                    keyState |= 128;
                    break;
                case 56:
                    keyState |= 256;
                    break;
                case 57:
                    keyState |= 512;
                    break;
            }

            switch (getGameAction(keyCode)) {
                case 1:
                    keyState |= 4096;
                    break;
                case 2:
                    keyState |= 8192;
                    break;
                case 5:
                    keyState |= 16384;
                    break;
                case 6:
                    keyState |= 0x8000;
                    break;
                case 8:
                    keyState |= 65536;
            }

        }
    }

    protected void keyReleased(int keyCode) {
        switch (keyCode) {
            case 35:
                keyState &= -2049;
                break;
            case 42:
                keyState &= -1025;
                break;
            case 48:
                keyState &= -2;
                break;
            case 49:
                keyState &= -3;
                break;
            case 50:
                keyState &= -5;
                break;
            case 51:
                keyState &= -9;
                break;
            case 52:
                keyState &= -17;
                break;
            case 53:
                keyState &= -33;
                break;
            case 54:
                keyState &= -65;
                break;
            case 55:
                keyState &= -129;
                break;
            case 56:
                keyState &= -257;
                break;
            case 57:
                keyState &= -513;
        }

        switch (getGameAction(keyCode)) {
            case 1:
                keyState &= -4097;
                break;
            case 2:
                keyState &= -8193;
                break;
            case 5:
                keyState &= -16385;
                break;
            case 6:
                keyState &= -32769;
                break;
            case 8:
                keyState &= -65537;
        }

    }

    protected void drawSoftKeys(Graphics graphics, String label) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight(), getWidth(), 9 + softkeyFont.getHeight());
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1, getWidth(), REAL_SCREEN_HEIGHT - 9 - softkeyFont.getHeight() + 1);
        graphics.setFont(softkeyFont.getFont());
        if (label != null) {
            softkeyFont.drawString(graphics, label, 2, REAL_SCREEN_HEIGHT - 4 - softkeyFont.getHeight());
        }

        graphics.setFont(uFont.getFont());
    }

    void setGameState(int state) {
        gameState = (byte) state;
        preClearScreen = true;
    }
}
