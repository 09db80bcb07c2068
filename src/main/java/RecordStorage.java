/*
 * Saves and loads int arrays as comma-separated text, each array in record 1 of its own MIDP
 * record store: "Record", "NPC", "Map" or "Proc". A save joins the values with commas and opens
 * the store, creating it if needed. It adds the record when the store is empty and otherwise
 * overwrites record 1, then closes the store. A load reads record 1 only when the store holds
 * exactly one record, then splits the text into a fixed number of fields: defaultSize, 28,
 * width*height or a given count. hasRecord checks only whether a store named "Record" exists, and
 * store errors in saves and loads are printed and otherwise ignored.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
  /**
   * Number of fields loadRecord parses; saveRecord writes however many values it is given, so an
   * array must have this length to be read back in full.
   */
  public static int defaultSize=4;

  public RecordStorage()
  {
  }

  public static void saveRecord(int[] values)
  {
    StringBuffer buffer;
    String text;
    RecordStore store;
    buffer=new StringBuffer();

    for(int i=0;i<values.length;++i)
    {
      buffer.append(values[i]);
      // No comma follows the last value, so {3,0,12} becomes "3,0,12".
      if(i!=values.length-1)
     	 buffer.append(',');
    }

    text=buffer.toString();

    try
    {

      store=RecordStore.openRecordStore("Record",true);
      byte[] bytes=text.getBytes();
      // In an empty store the first added record gets ID 1, which is the ID every later save
      // overwrites and every load reads.
      if(store.getNumRecords()==0)
      {
        store.addRecord(bytes,0,bytes.length);
      }
      else
      {
        store.setRecord(1,bytes,0,bytes.length);
      }

      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

   public static void saveNpc(int[] values)
  {
    StringBuffer buffer;
    String text;
    RecordStore store;
    buffer=new StringBuffer();

    for(int i=0;i<values.length;++i)
    {
      buffer.append(values[i]);
      if(i!=values.length-1)
        buffer.append(',');
    }

    text=buffer.toString();

    try
    {

      store=RecordStore.openRecordStore("NPC",true);
      byte[] bytes=text.getBytes();
      if(store.getNumRecords()==0)
      {
        store.addRecord(bytes,0,bytes.length);
      }
      else
      {
        store.setRecord(1,bytes,0,bytes.length);
      }
      store.closeRecordStore();

    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public static int[] loadNpc()
  {
    RecordStore store;
    String text="";
    int separator=0;
    int start=0;
 
    try
    {
      store=RecordStore.openRecordStore("NPC",false);
 
      // If the store cannot be opened or does not hold exactly one record, text keeps its initial
      // value.
      if(store.getNumRecords()==1)
        text=new String(store.getRecord(1));
      
      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // The field count is fixed at 28, whatever length saveNpc was given.
    int[] values=new int[28];

    for(int i=0;i<values.length;++i)
    {
      // Worked trace for "5,7,9" with three fields: i=0 finds the comma at 1, so the field is "5"
      // and start is 2; i=1 finds the comma at 3, so the field is "7" and start is 4; i=2 is the
      // last field and reads "9".
      separator=text.indexOf(",",separator);
      // The last field runs to the end of the text, since no comma follows it.
      String field=text.substring(start,i==values.length-1?text.length():separator);
      values[i]=Integer.parseInt(field); 
      ++separator;
      start=separator;
    }
    return values;
  }

  public static void saveMap(int[] values)
  {
    StringBuffer buffer;
    String text;
    RecordStore store;
    buffer=new StringBuffer();

    for(int i=0;i<values.length;++i)
    {
      buffer.append(values[i]);
      if(i!=values.length-1)
        buffer.append(',');
    }

    text=buffer.toString();

    try
    {
      store=RecordStore.openRecordStore("Map",true);
      byte[] bytes=text.getBytes();

      if(store.getNumRecords()==0)
      {
        store.addRecord(bytes,0,bytes.length);
      }
      else
      {
        store.setRecord(1,bytes,0,bytes.length);
      }
      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

  }
  
  //读取关卡数据
  public static int[] loadMap(int width,int height)
  {
    RecordStore store;
    String text="",field;
    int separator=0;
    int start=0;
 
    try
    {
      store=RecordStore.openRecordStore("Map",false);
      
     if(store.getNumRecords()==1)
       text=new String(store.getRecord(1));
     
     store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // The field count comes from the caller, e.g. width 10 and height 8 read 80 values.
    int[] values=new int[width*height];

    for(int i=0;i<values.length;++i)
    {
      separator=text.indexOf(",",separator);
      field=text.substring(start,i==values.length-1?text.length():separator);
      values[i]=Integer.parseInt(field);
      ++separator;
      start=separator;
    }

    return values;
  }

   public static void saveProc(int[] values)
  {
    StringBuffer buffer;
    String text;
    RecordStore store;
    int i=0;

    buffer=new StringBuffer();

    for(i=0;i<values.length;++i)
    {
      buffer.append(values[i]);
      if(i!=values.length-1)
      {
        buffer.append(',');
      }
    }

    text=buffer.toString();

    try
    {
      store=RecordStore.openRecordStore("Proc",true);
      byte[] bytes=text.getBytes();

      if(store.getNumRecords()==0)
      {
        store.addRecord(bytes,0,bytes.length);
      }
      else
      {
        store.setRecord(1,bytes,0,bytes.length);
      }
      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

   public static int[] loadProc(int count)
  {
    RecordStore store;
    String text="";
    int separator=0;
    int i=0;
    int start=0; 

    try
    {
      store=RecordStore.openRecordStore("Proc",false);
      if(store.getNumRecords()==1)
      {
        text=new String(store.getRecord(1));
      }
      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    // count must match the length of the array last passed to saveProc for every field to be
    // found.
    int[] values=new int[count];

    for(i=0;i<values.length;++i)
    {
      separator=text.indexOf(",",separator);
      String field=text.substring(start,i==values.length-1?text.length():separator);
      values[i]=Integer.parseInt(field);
      ++separator;
      start=separator;
    }

    return values;
  }

  public static boolean hasRecord()
  {
    String[] names;
    boolean found;
    found=false;

    try
    {
      names=RecordStore.listRecordStores();

      // listRecordStores returns null when the MIDlet has no record stores, so that case is
      // checked before the loop.
      if(names==null||names.length==0)
        return false;
      found=false;

      for(int i=0;i<names.length;++i)
      {
        // Only the name matters here; a store named "Record" counts even if it holds no records.
        if(names[i].equals("Record"))
          found=true;
      }

      return found;
    }
    catch(Exception e)
    {
    }
    return false;
  }

   public static int[] loadRecord()
  {
    RecordStore store;
    String text="";
    int separator=0;
    int start=0;

    try
    {
      store=RecordStore.openRecordStore("Record",false);
      if(store.getNumRecords()==1)
      {
          text=new String(store.getRecord(1));
      }
      store.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    int[] values=new int[defaultSize];

    for(int i=0;i<values.length;++i)
    {
      separator=text.indexOf(",",separator);
      String field=text.substring(start,i==values.length-1?text.length():separator);
      values[i]=Integer.parseInt(field);
      ++separator;
      start=separator;
    }
    return values;
  }

}
