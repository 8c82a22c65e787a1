/**
 * Game text is looked up by index, so renumbering an entry breaks every lookup of it. All 56
 * slots, 0 to 55, are filled, and the order of assignment here does not matter.
 */
class ULangResUSEnglish extends ULangRes
{ 
    public ULangResUSEnglish() 
    {
        silentScopeStrings[0] = "HIT ANY KEY";
        silentScopeStrings[1] = "EXIT"; // Exit Button 
        silentScopeStrings[2] = "SELECT"; // Select Button 
        silentScopeStrings[3] = "BACK"; // Back Button 
        silentScopeStrings[5] = "MENU";
        // A single space rather than an empty string.
        silentScopeStrings[4] = " "; // Empty String
        silentScopeStrings[6] = "GAME START";  // Main Menu
        silentScopeStrings[7] = "GAME LOBBY";  // Main Menu
        silentScopeStrings[8] = "INSTRUCTIONS";  // Goal and Controls - Main Menu
        silentScopeStrings[9] = "OPTIONS";  // Options - Main Menu
        silentScopeStrings[10] = "BACK";  // Back - Main Menu
        silentScopeStrings[11] = "SOUND : ";  // Sound - Main Menu
        silentScopeStrings[12] = "VIBRATION : ";  // Vibration - Main Menu
        silentScopeStrings[13] = "Cancel License"; // Cancel License - Main Menu
        silentScopeStrings[14] = "ON";  // On - Main Menu
        silentScopeStrings[15] = "OFF";  // Off - Main Menu
        silentScopeStrings[16] = "RESUME";  // Resume - Game Pause
        silentScopeStrings[17] = "END";  // End - Game Pause
        // The angle-bracket tags and \n breaks are part of this text; keep them intact when
        // editing.
        silentScopeStrings[18] = "<align=c>Use 2, 4, 6, 8, 1, 3, 7, 9 or navigation key for direction.\nTo change scope, press the * key.\nTo shoot, press 5.\nSupport:\nFor help, email\n<image=3>\nPublished by\nExample Games"; // Help - Main Menu
        silentScopeStrings[19] = "Story";  // Story Mode - Main Menu
        silentScopeStrings[20] = "Quick Shot"; // Quick Shot - Main Menu
        silentScopeStrings[21] = "Time Attack";  // Time Attack - Main Menu
        silentScopeStrings[22] = "Perfect Shot"; // Perfect Shot - Main Menu
        silentScopeStrings[23] = "Pop'up Targets"; // Popup Targets - Main Menu

        // Where the storyline starts
        silentScopeStrings[24] = "Order :\nTerrorists are at K Company. We are not sure what they want. Get rid of them. That is all. Over and out.";
        silentScopeStrings[25] = "Order :\nThe ringleader has appeared at ground level with hostages. Eliminate him. That is all. Over and out.";
        silentScopeStrings[26] = "Order :\nThe terrorists are looking for our military secrets! Get rid of them. Be careful! Over and out.";
        silentScopeStrings[27] = "Order :\nThe leader of the terrorists is here. He is heavily armed. Eliminate him with extreme prejudice. Over and out.";

        // Where the description starts
        silentScopeStrings[28] = "Quick Shot:\n\nHit as many of the targets as you can in the time given, hitting the targets holding fake plastic guns (red guns) does not count as hitting a target.";
        silentScopeStrings[29] = "Time Attack:\n\nHit 20 targets as fast as you can in the shortest time possible, hitting a fake target with a plastic gun is an instant failure.";
        silentScopeStrings[30] = "Perfect Shot:\n\nYou must try to hit every shot perfectly, missing is counted as a mistake as is hitting the targets holding fake plastic guns (red guns), make 3 mistakes and you fail.";
        silentScopeStrings[31] = "Popup Targets:\n\nHit as many targets presented as you can before they disappear.";
        // Trailing spaces and colons are kept because a value is shown after these labels.
        silentScopeStrings[32] = "TIME ";  // Game TIME characters
        silentScopeStrings[33] = "SCORE:"; // Game SCORE characters
        silentScopeStrings[34] = "LIFE";  // Game LIFE characters
        silentScopeStrings[35] = "HEAD";  // Game HEAD characters
        silentScopeStrings[36] = "TIME OVER";  // Game TIME OVER characters
        silentScopeStrings[37] = "YOU ARE DEAD";  // Game YOU ARE DEAD characters
        silentScopeStrings[38] = "LOADING";  // Game LOADING characters
        silentScopeStrings[39] = "HISCORE : ";  // Main Menu HISCORE
        silentScopeStrings[41] = "RESULT : ";  // Result of a game play
        silentScopeStrings[42] = "TOTAL TIME : ";  // Total time taken for a game
        silentScopeStrings[43] = "ACCURACY : ";  // Accuracy of a gameplay
        silentScopeStrings[44] = "RANKING : ";  // Your ranking
        silentScopeStrings[45] = "Total Targets : ";  // Total targets for it
        silentScopeStrings[46] = "Record : ";  // The record menu
        silentScopeStrings[47] = "Clear Time : ";  // Clearing the Games
        silentScopeStrings[48] = "Failed";  // Sign when you fail
        silentScopeStrings[49] = "Score : ";  // Score after a game
        silentScopeStrings[50] = "Targets : ";  // Counting up the targets
        silentScopeStrings[51] = "End";  // Sign when you finish
        silentScopeStrings[52] = "Continue?";  // Continuing after you fail
        silentScopeStrings[53] = "Yes";  // Continuing after you fail
        silentScopeStrings[54] = "No";  // Continuing after you fail
        silentScopeStrings[55] = "PLAY GAME";  // 'PLAY GAME' Main menu
        // Index 40 is filled last and stays within the 56-entry array.
        silentScopeStrings[40] = "PAUSED";  // Pause Game
        
    } 
}
