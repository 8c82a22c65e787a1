/**
 * ULangRes contains the country-specific strings used in the game
 */
public class ULangRes
{
    // The game's text strings
    public String silentScopeStrings[] = new String[56];
  
}
