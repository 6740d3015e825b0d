/*
 * Runs the game's MIDlet lifecycle and persists progress in the record store "sav". startApp loads
 * saved settings before building the single static GameCanvas. destroyApp saves, stops the game
 * and exits. Saving packs level count and index into bytes 5 and 6, then table and score pairs
 * from byte 9; loading reads the same layout back in the same order.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainMidlet extends MIDlet
   {

	 public static GameCanvas game;
   static boolean loaded;

	public MainMidlet()
		 {
		 }

	 public final void startApp()
	 {
		// game is static, so a later startApp after a pause reuses the existing canvas.
		if (game == null)
		{
         loadGame();
         game = new GameCanvas(this);
		}
	 }

	 public final void pauseApp()
	 {
	 }

	public final void destroyApp(boolean unconditional)
	 {
      saveGame();
		game.stopAnimations();
		game = null;
		this.notifyDestroyed();
	 }


   public static void saveGame()
    {
       // Each value is cast to byte, so anything outside -128..127 wraps when saved.
       GameCanvas.settings[5] = (byte)GameCanvas.levelCount;
       GameCanvas.settings[6] = GameCanvas.levelIndex;

       int i = 9;
       for(int s=0; s<GameCanvas.levelScores.length; s++)
        {
         for(int t=0; t<GameCanvas.levelScores[s].length; t++)
          {
            GameCanvas.settings[i] = (byte)GameCanvas.levelTable[s][t];
            i++;
            GameCanvas.settings[i] = (byte)GameCanvas.levelScores[s][t];
            i++;
          }
        }

      RecordStore rs;
      try
       {
        rs = RecordStore.openRecordStore("sav",true);

        // Only record 1 is used: the first save adds it and later saves overwrite it.
        if (rs.getNumRecords() == 0)
            rs.addRecord(GameCanvas.settings, 0, GameCanvas.settings.length);
        else
            rs.setRecord(1, GameCanvas.settings, 0, GameCanvas.settings.length);

        rs.closeRecordStore();
       }
      catch(Exception ex) {}

    }

  private static void loadGame()
   {
      // Defaults are set before reading. If the store is missing, openRecordStore with false
      // throws, these defaults stay, and loaded becomes false.
      GameCanvas.settings = new byte[73];
      GameCanvas.settings[7] = 0;
      GameCanvas.buildTable();
      RecordStore rs;
      try
      {
      rs = RecordStore.openRecordStore("sav",false);
      // Replaces the defaults array with the stored bytes, so its length is whatever was saved.
      GameCanvas.settings = rs.getRecord(1);
      rs.closeRecordStore();
      
       GameCanvas.levelCount = GameCanvas.settings[5];
     	 GameCanvas.levelIndex = GameCanvas.settings[6];

     	 int i = 9;
       for(int s=0; s<GameCanvas.levelScores.length; s++)
        {
         for(int t=0; t<GameCanvas.levelScores[s].length; t++)
          {
            GameCanvas.levelTable[s][t] = GameCanvas.settings[i];
            i++;
            GameCanvas.levelScores[s][t] = GameCanvas.settings[i];
            i++;
          }
        }

      loaded = true;
      }

      catch(Exception ex)
      {
      loaded = false;
      }
   }

  }
