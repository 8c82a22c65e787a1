import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class SilentScopeCore extends Canvas implements CommandListener, Runnable
{
	//get key state
	private void getkey()
	{
        deviceControlKeyState = keyState;

        //menu screens; states 5 and 11 are handled further down
        if (gameState != 5 && gameState != 11)
        {
            //title screen
            if (gameState == 15)
            {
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
                final int MAX_MENU_OPTION = 4 /*NUMBER_OF_MAIN_MENU_OPTIONS*/;

                //up/down keys
                if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
                    {
                        mainMenuOptionSelected += MAX_MENU_OPTION - 1;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
                    {
                        mainMenuOptionSelected += MAX_MENU_OPTION - 1;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 32768) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
                    {
                        mainMenuOptionSelected++;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 256 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
                    {
                        mainMenuOptionSelected++;
                        mainMenuOptionSelected %= MAX_MENU_OPTION;
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 65536) != 0 )
                {
                    if ((prevDeviceControlKeyState & 65536) == 0)
                    {
                        mainMenuOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & 32) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32) == 0 )
                        mainMenuOptionWasSelected();
                }
            }
            //instructions
            else if ( gameState == 8 )
            {

                int scrollDistance = uFont.getHeight();

                //up/down keys
                if ((deviceControlKeyState & 32768) != 0)
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() + scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 256 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() + scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() - scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
                    {
                        instructionsTextArea.setScroll( instructionsTextArea.getScroll() - scrollDistance );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 65536) != 0 )
                {
                    if ((prevDeviceControlKeyState & 65536) == 0 )
                    {
                        setGameState( 2 );
                        instructionsTextArea.setScroll( 0 );
                        prevDeviceControlKeyState = deviceControlKeyState;
                        return;
                    }
                }
                else if ((deviceControlKeyState & 32) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32)  == 0 )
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
                int scrollDistance = uFont.getHeight();

                //up/down keys
                if ((deviceControlKeyState & 32768) != 0)
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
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
                else if ((deviceControlKeyState & 256 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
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
                else if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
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
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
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
                final int NUMBER_OF_OPTIONS = 3 /*(sound & back)*/;

                //select option
                if ((deviceControlKeyState & 65536) != 0 )
                {
                    if ((prevDeviceControlKeyState & 65536) == 0 )
                    {
                        mainOptionsOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & 32) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32) == 0 )
                    {
                        mainOptionsOptionWasSelected();
                    }
                }
                //up/down keys
                else if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 32768) != 0)
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 256 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
                        optionsMenuOptionSelected = (optionsMenuOptionSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
            }
            //in-game options menu
            else if ( gameState == 18 )
            {
                final int NUMBER_OF_OPTIONS = 4 /*(sound, main menu, resume)*/;

                //select option
                if ((deviceControlKeyState & 65536) != 0 )
                {
                    if ((prevDeviceControlKeyState & 65536) == 0 )
                    {
                        ingameOptionsOptionWasSelected();
                    }
                }
                else if ((deviceControlKeyState & 32) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32) == 0 )
                    {
                        ingameOptionsOptionWasSelected();
                    }
                }
                //up/down keys
                else if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + NUMBER_OF_OPTIONS - 2)
                                % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 32768) != 0)
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
                else if ((deviceControlKeyState & 256 /*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
                        ingameOptionsMenuSelected = (ingameOptionsMenuSelected + 1) % (NUMBER_OF_OPTIONS-1);
                }
            }
            //game mode menu
            else if ( gameState == 12 )
            {
                final int GAMEMODE_MENU_OPTIONS = 6;

                //up/down keys
                if ((deviceControlKeyState & 4096) != 0)
                {
                    if ((prevDeviceControlKeyState & 4096) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + GAMEMODE_MENU_OPTIONS - 1)
                                % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & 4) != 0 )
                {
                    if ((prevDeviceControlKeyState & 4) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + GAMEMODE_MENU_OPTIONS - 1)
                                % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & 32768) != 0)
                {
                    if ((prevDeviceControlKeyState & 32768) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + 1) % GAMEMODE_MENU_OPTIONS;
                }
                else if ((deviceControlKeyState & 256/*DOWN*/) != 0 )
                {
                    if ((prevDeviceControlKeyState & 256 /*DOWN*/) == 0 )
                        gamemodeSelectedInMenu = (gamemodeSelectedInMenu + 1) % GAMEMODE_MENU_OPTIONS;
                }
                //select option
                else if ((deviceControlKeyState & 65536) != 0 )
                {
                    if ((prevDeviceControlKeyState & 65536) == 0 )
                    {
                        gameModeMenuWasSelected();
                    }
                }
                else if ((deviceControlKeyState & 32) != 0 )
                {
                    if ((prevDeviceControlKeyState & 32) == 0 )
                    {
                        gameModeMenuWasSelected();
                    }
                }
            }


            if (gameState == 4 || gameState == 6
                    || gameState == 11 || gameState == 7 )
            {
                if (((deviceControlKeyState & 65536) != 0 || (deviceControlKeyState & 32) != 0)
                        && ((prevDeviceControlKeyState & 65536) == 0) && ((prevDeviceControlKeyState & 32) == 0))
                    ts |= 0x10;
            }

            prevDeviceControlKeyState = deviceControlKeyState;
            return;
        }

        //in-game key handling
        //switch ss between 0 and 1 on a fresh key press
        if( (deviceControlKeyState & 1024) != 0
         && ssb == ss
         && (prevDeviceControlKeyState & 1024) == 0
         && ps == 2 )
        {
            ss = (byte) (1 - ss);
        }

        if ( (deviceControlKeyState & 2048) != 0
         && (prevDeviceControlKeyState & 2048) == 0 )
        {
        }

        //kcd: one bit per held direction key
        if ( (deviceControlKeyState & 8192) != 0)
            kcd |= 0x01;
        else
            kcd &= (~0x01);

        if ( (deviceControlKeyState & 16384) != 0)
            kcd |= 0x02;
        else
            kcd &= (~0x02);

        if ( (deviceControlKeyState & 4096) != 0)
            kcd |= 0x04;
        else
            kcd &= (~0x04);

        if ( (deviceControlKeyState & 32768) != 0)
            kcd |= 0x08;
        else
            kcd &= (~0x08);

        //kn: numpad bits; a diagonal key sets two bits and ends the handling for this frame
        if ( (deviceControlKeyState & 128) != 0)
        {
            kn |= 0x01;
            kn |= 0x08;
            return;
        }
        kn &= (~0x01);
        kn &= (~0x08);

        if ( (deviceControlKeyState & 512) != 0)
        {
            kn |= 0x08;
            kn |= 0x02;
            return;
        }
        kn &= (~0x08);
        kn &= (~0x02);

        if ( (deviceControlKeyState & 8) != 0)
        {
            kn |= 0x02;
            kn |= 0x04;
            return;
        }
        kn &= (~0x02);
        kn &= (~0x04);

        if ( (deviceControlKeyState & 2) != 0)
        {
            kn |= 0x01;
            kn |= 0x04;
            return;
        }
        kn &= (~0x01);
        kn &= (~0x04);

        if ( (deviceControlKeyState & 16) != 0)
            kn |= 0x01;
        else
            kn &= (~0x01);

        if ( (deviceControlKeyState & 64) != 0)
            kn |= 0x02;
        else
            kn &= (~0x02);

        if ( (deviceControlKeyState & 4) != 0)
            kn |= 0x04;
        else
            kn &= (~0x04);

        if ( (deviceControlKeyState & 256) != 0)
            kn |= 0x08;
        else
            kn &= (~0x08);

        //fire on a fresh press
        if ( ((deviceControlKeyState & 65536)  != 0 || (deviceControlKeyState & 32) != 0)
              && ((prevDeviceControlKeyState & 65536) == 0)
              && ((prevDeviceControlKeyState & 32) == 0) )
        {
            kn |= 0x10;
        }
        prevDeviceControlKeyState = deviceControlKeyState;
    }

    private boolean dontPlayNextFireSound = false;

    private static boolean allowHitAnyKey = false;

    private static boolean firstFrameOfTitleScreen = true;

    boolean aGameHasBeenStarted = false;

    public boolean isRunning;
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
    String pngTitle;
    private byte storyModeStage;
    private boolean soundEnabled;
    private int deviceControlKeyState;
    private int prevDeviceControlKeyState;
    private byte gameplayMode;
    private byte bs;
    private byte gameState;
    private byte savedGameState;
    private byte ps;
    private byte ss;
    private byte ssb;
    private byte li;
    private int sc;
    private short stt;
    private byte bl;
    private int kst;
    private int ts;
    private int kcd;
    private int kn;
    private byte prevGameplayMode;
    private boolean isMusicPlaying;
    private Command cacheCommand;
    private Displayable cacheDisplayable;
    protected int keyState;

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

    void mainMenuOptionWasSelected()
    {
        if ( mainMenuOptionSelected == 0 )
        {
            mainMenuOptionSelected = 0;

            isMusicPlaying = false;

            storyModeStage = 0;
            gamemodeSelectedInMenu = 0;
            setGameState( 12 );
            stopAudio();
        }
        else if ( mainMenuOptionSelected == 3 ) //back to the title screen
        {
            mainMenuOptionSelected = 0;
            loadPngsFromBinFile(new StringBuffer().append(pngTitle).append(".wad").toString(), 6);
            allowHitAnyKey = false;
            setGameState( 15 );
        }
        else if ( mainMenuOptionSelected == 1 ) //instructions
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
                accessPad(false, "snd", 2);
            else
                accessPad(false, "snd", 1);
        }
    }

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

    void ingameOptionsOptionWasSelected()
    {
        if ( ingameOptionsMenuSelected == 2 )//resume
        {
            ingameOptionsMenuSelected = 0;
            dontPlayNextFireSound = true;
            keyState = 0;
            kst = 0;
            kcd = 0;
            kn = 0;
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
                accessPad(false, "snd", 2);
            else
                accessPad(false, "snd", 1);
        }
    }


    void beginANewGame()
    {
        aGameHasBeenStarted = true;
        loadApproapriateImages(storyModeStage, gamemodeSelectedInMenu);

        prevGameplayMode = gameplayMode;
        gameplayMode = (byte) gamemodeSelectedInMenu;
        setGameState( 3 );

        if ( gameplayMode == 0 )
            bs = 16;
        else
            bs = 8;

        //reset game constants

        li = 3;
        storyModeStage = 0;
        sc = 0;
        bl = 5;
        stt = 0;
    }


    public void commandAction(Command c, Displayable s)
    {
        cacheCommand = c;
        cacheDisplayable = s;
    }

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
                kn |= 0x10;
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
}
