/*
 * Holds one sound entry, meaning its board name, sound name, URI string and button index, matching
 * one row of the helper's table. It can be built complete or empty and filled through setters.
 * compareTo orders entries by sound name, and toString gives a bracketed form for logging.
 */
package uk.co.torbevik.customsoundboardmaker;

public class SoundboardObject  implements Comparable<SoundboardObject> {

    private String mUri;
    private int mBtnIndex;
    private String mSoundboardName;
    private String mSoundName;


    public  SoundboardObject(String soundboard_name, String sound_name, String uri, int btn_index){

        mSoundboardName = soundboard_name;
        mSoundName = sound_name;
        mUri = uri;
        mBtnIndex = btn_index;

       }  // constructor

    /**
     * Leaves the strings null and the index 0 until the setters run, which is how the helper
     * builds entries from cursor rows.
     */
    public SoundboardObject(){}

    public String getSoundboardName(){return this.mSoundboardName;}
    public String getSoundName(){return this.mSoundName;}
    public String getUri() { return this.mUri; }
    public int getButtonIndex() { return this.mBtnIndex; }



    public void setSoundboardName(String sbname){ this.mSoundboardName=sbname;  }
    public void setSoundName(String soundName){ this.mSoundName=soundName;  }
    public void setUri(String uri){ this.mUri=uri;  }
    public void setButtonIndex(int btnIndex){ this.mBtnIndex=btnIndex;  }




    @Override
    public int compareTo(SoundboardObject obj_to_be_compared) {

        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple", and a null sound
        // name on either side throws NullPointerException.
        return this.mSoundName.compareTo(obj_to_be_compared.mSoundName);

    }


    @Override
    public String toString(){
          return ("[ " + "Soundboard Name =" + mSoundboardName + ", " + "Sound name =" + mSoundName + ", " + "URI = " + mUri + ", " + "Button Index =" + mBtnIndex + "]") ;
    }


}   // class



/*

SoundboardObject implements Comparable<SoundboardObject>:
objects are ordered alphabetically by Sound Name

 */
