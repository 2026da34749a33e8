/*
 * Holds one audio recording's local editing state together with its upload and reply metadata, and
 * travels between Android components as a Parcelable. Effect flags in effects and file names in
 * paths are both keyed by Effect.toString(). getPathByEffect looks a label up in paths, while
 * getCurrentPath uses the flags to pick which file wins. writeToParcel and readFromParcel must
 * keep the same field order, since a Parcel is read back by position.
 */
package com.calvira.android.REST.RESTfulModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

public class Record extends Post implements Parcelable {
	
	/***
	 * Upload status
	 */
	public final static String UPLOAD_STATUS_CANCELED = "CANCELED";
	/**
	 * These are the values for status, which is a plain String, so setStatus accepts any text; the
	 * two-argument constructor starts it at QUEUED.
	 */
	public final static String UPLOAD_STATUS_DONE = "DONE";
	public final static String UPLOAD_STATUS_ERROR = "ERROR";
	public final static String UPLOAD_STATUS_NONE = "NONE";
	public final static String UPLOAD_STATUS_QUEUED = "QUEUED";
	public final static String UPLOAD_STATUS_SHARING = "SHARING";
	public final static String UPLOAD_STATUS_UPLOADED = "UPLOADED";
	public final static String UPLOAD_STATUS_UPLOADING = "UPLOADING";
	
	/**
	 * Each constant's toString() label is the key in both effects and paths, so changing a label
	 * changes those keys for every lookup.
	 */
	public enum Effect {
	     ORIGINAL,
	     TRIM,	    	
	     PITCH,
	     SPEED,
	     BEGINNING_SOUND,
	     ENDING_SOUND;

	     /**
	      * BEGINNING_SOUND is labelled "Background Sound", and that label, not the constant name,
	      * is its map key.
	      */
	     @Override
	     public String toString() { 
	    	String effect = "Unknown Effect";
	        switch(this) {
	            case ORIGINAL: 
	            	effect = "Original";
	                break;
	            case TRIM: 
	            	effect = "Trim";
	                break;
	            case PITCH: 
	            	effect = "Pitch";
					break;
	            case SPEED:
	            	effect = "Speed";
					break;
	            case BEGINNING_SOUND: 
	            	effect = "Background Sound";
	                break;
	            case ENDING_SOUND: 
	            	effect = "Ending Sound";
	                break;
	            default:
	            	effect = "Unknown Effect";
	                break;
	        }		        
	        return effect;
	    }
	}

	/**
	 * These are bare file names; getPathByEffect prefixes them with the files directory,
	 * COMMON_FOLDER and the record's folder.
	 */
	private final static String ORIGINAL_FILE_NAME = "kSoundPathOriginal.pcm";
	private final static String TRIMMED_FILE_NAME = "kSoundPathTrimmed.pcm";
	/**
	 * PITCH and SPEED both map to this one file, so either flag resolves to the same output.
	 */
	private final static String PITCH_TEMPO_FILE_NAME = "kSoundPathDirac.pcm";
	private final static String APPEND_SOUND_FILE_NAME = "kSoundPathSoundMixed.pcm";
	private final static String PREPEND_SOUND_FILE_NAME = "kSoundPathSoundBackMixed.pcm";
		
	/**
	 * Subfolder under the app's files directory that holds one folder per record; getCommonFolder
	 * exposes it.
	 */
	private final static String COMMON_FOLDER = "Records";
	
	/**
	 * The default constructor leaves this null until setFolderName is called.
	 */
	private String folderName;
	
	private double currentDuration;
	/**
	 * Value fixed at creation; resetComponents copies it back into currentDuration.
	 */
	private double originalDuration;
	
	private float offset = 0;
	private float inset = 0;
	
	private boolean fb;
	private boolean tw;
	
	/**
	 * The default is -1 with an empty name, and resetComponents restores both. setBeginningSound
	 * and setEndingSound set the id and name together.
	 */
	private int beginningSound = -1;
	private String beginningSoundName = "";
	private int endingSound = -1;
	private String endingSoundName = "";	
	
	/**
	 * getCurrentPath reads the five non-ORIGINAL flags by direct unboxing, so all five must be
	 * present. The two-argument constructor and resetComponents both ensure this.
	 */
	private HashMap<String, Boolean> effects = new HashMap<String, Boolean>();
	/**
	 * Maps an effect label to a file name. The default and two-argument constructors fill it
	 * identically; the Parcel constructor fills it from the stream.
	 */
	private HashMap<String, String> paths = new HashMap<String, String>();

	private String attachType;
	private String descriptionText;
	private String status;
	private String idAttach;
	private String titleAttach;
	private String nameAttach;
	private String streamUrlAttach;
	private String imageUrlAttach;
	private String durationAttach;
	private String permalinkUrlAttach;
	private String replyUsername;
	private String replyPostId;	
	private String replyedFrom;
	private boolean isQuickRecord;
	private int numberQueue;
	
	
	
	/**
	 * Leaves folderName and status null and effects empty; only paths is filled. Flags must
	 * therefore be set before getCurrentPath is used.
	 */
	public Record() {
		super();
		folderName = null;
		paths.put(Effect.ORIGINAL.toString(), ORIGINAL_FILE_NAME);
		paths.put(Effect.TRIM.toString(), TRIMMED_FILE_NAME);
		paths.put(Effect.PITCH.toString(), PITCH_TEMPO_FILE_NAME);
		paths.put(Effect.SPEED.toString(), PITCH_TEMPO_FILE_NAME);
		paths.put(Effect.ENDING_SOUND.toString(), APPEND_SOUND_FILE_NAME);
		paths.put(Effect.BEGINNING_SOUND.toString(), PREPEND_SOUND_FILE_NAME);
	}

	public static String getCommonFolder() {
		return COMMON_FOLDER;
	}

	/**
	 * Starts a fresh record: both durations equal cDuration, every non-ORIGINAL flag is false,
	 * status is QUEUED, and the text fields are empty.
	 */
	public Record(String fName, double cDuration) {
		super();
		currentDuration = cDuration;
		folderName = fName;
		originalDuration = cDuration;
		
		updateEffect(Effect.TRIM, false);
		updateEffect(Effect.PITCH, false);
		updateEffect(Effect.SPEED, false);
		updateEffect(Effect.ENDING_SOUND, false);
		updateEffect(Effect.BEGINNING_SOUND, false);
		
		paths.put(Effect.ORIGINAL.toString(), ORIGINAL_FILE_NAME);
		paths.put(Effect.TRIM.toString(), TRIMMED_FILE_NAME);
		paths.put(Effect.PITCH.toString(), PITCH_TEMPO_FILE_NAME);
		paths.put(Effect.SPEED.toString(), PITCH_TEMPO_FILE_NAME);
		paths.put(Effect.ENDING_SOUND.toString(), APPEND_SOUND_FILE_NAME);
		paths.put(Effect.BEGINNING_SOUND.toString(), PREPEND_SOUND_FILE_NAME);
		
		status = UPLOAD_STATUS_QUEUED;
		attachType = "";
		descriptionText = "";
		fb = false;
		tw = false;	
		isQuickRecord = false;	
		numberQueue = 0;
	}
	
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setCurrentDuration(double duration) {
		this.currentDuration = duration;
	}

	/**
	 * Always uses '.' as the separator whatever the locale, with at most two fraction digits and
	 * no padding zeros. For example, 12.5 gives "12.5" and 7.0 gives "7". Because the pattern sets
	 * no minimum integer digit, 0.5 gives ".5".
	 */
	public String getCurrentDurationText() {
	    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
	    otherSymbols.setDecimalSeparator('.');
	    DecimalFormat twoDigitForm = new DecimalFormat("##.##", otherSymbols);
        return twoDigitForm.format(currentDuration);
    }
	
	public double getCurrentDurationNumber() {       
        return currentDuration;
    }

	public void setOriginalDuration(double duration) {
		this.originalDuration = duration;
	}

	public double getOriginalDuration() {
		return originalDuration;
	}

	public void setOffset(float offset) {
		this.offset = offset;
	}

	public float getOffset() {
		return offset;
	}

	public void setInset(float inset) {
		this.inset = inset;
	}

	public float getInset() {
		return inset;
	}

	public boolean isQuickRecord() {
		return isQuickRecord;
	}

	public void setIsQuickRecord(boolean isQuickRecord) {
		this.isQuickRecord = isQuickRecord;
	}

	public boolean isFb() {
		return fb;
	}

	public void setFb(boolean fb) {
		this.fb = fb;
	}

	public boolean isTw() {
		return tw;
	}

	public void setTw(boolean tw) {
		this.tw = tw;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	/**
	 * Returns this class's descriptionText, which is the value writeToParcel carries.
	 */
	@Override
	public String getDescription() {
		return descriptionText;
	}

	@Override
	public void setDescription(String description) {
		this.descriptionText = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIdAttach() {
		return idAttach;
	}

	public void setIdAttach(String idAttach) {
		this.idAttach = idAttach;
	}

	public String getTitleAttach() {
		return titleAttach;
	}

	public void setTitleAttach(String titleAttach) {
		this.titleAttach = titleAttach;
	}

	public String getNameAttach() {
		return nameAttach;
	}

	public void setNameAttach(String nameAttach) {
		this.nameAttach = nameAttach;
	}

	public String getStreamUrlAttach() {
		return streamUrlAttach;
	}

	public void setStreamUrlAttach(String streamUrlAttach) {
		this.streamUrlAttach = streamUrlAttach;
	}

	public String getImageUrlAttach() {
		return imageUrlAttach;
	}

	public void setImageUrlAttach(String imageUrlAttach) {
		this.imageUrlAttach = imageUrlAttach;
	}

	public String getDurationAttach() {
		return durationAttach;
	}

	public void setDurationAttach(String durationAttach) {
		this.durationAttach = durationAttach;
	}

	public String getPermalinkUrlAttach() {
		return permalinkUrlAttach;
	}

	public void setPermalinkUrlAttach(String permalinkUrlAttach) {
		this.permalinkUrlAttach = permalinkUrlAttach;
	}

	public String getReplyUsername() {
		return replyUsername;
	}

	public void setReplyUsername(String replyUsername) {
		this.replyUsername = replyUsername;
	}

	public String getReplyPostId() {
		return replyPostId;
	}

	public void setReplyPostId(String replyPostId) {
		this.replyPostId = replyPostId;
	}

	public String getReplyedFrom() {
		return replyedFrom;
	}

	public void setReplyedFrom(String replyedFrom) {
		this.replyedFrom = replyedFrom;
	}

	
	public int getBeginningSound() {
		return beginningSound;
	}

	public void setBeginningSound(int beginningSound, String soundName) {
		this.beginningSound = beginningSound;
		this.beginningSoundName = soundName;
	}

	public int getEndingSound() {
		return endingSound;
	}

	public void setEndingSound(int endingSound, String soundName) {
		this.endingSound = endingSound;
		this.endingSoundName = soundName;
	}

	public String getBeginningSoundName() {
		return beginningSoundName;
	}

	/**
	 * This name-only setter leaves the numeric id unchanged.
	 */
	public void setBeginningSoundName(String beginningSoundName) {
		this.beginningSoundName = beginningSoundName;
	}

	public String getEndingSoundName() {
		return endingSoundName;
	}

	public void setEndingSoundName(String endingSoundName) {
		this.endingSoundName = endingSoundName;
	}

	
	public int getNumberQueue() {
		return numberQueue;
	}

	public void setNumberQueue(int numberQueue) {
		this.numberQueue = numberQueue;
	}

	/**
	 * The containsKey guard makes an absent effect read as false. That includes ORIGINAL, which no
	 * constructor puts into effects.
	 */
	public boolean hasEffect(Effect effect) {
		return effects.containsKey(effect.toString()) ? effects.get(effect.toString()) : false;
	}
	
	public void updateEffect(Effect key, boolean value) {
		effects.put(key.toString(), value);
	}
	
	public String getPathByEffect(Effect effect, Context context) {
		return context.getFilesDir().getAbsolutePath() +"/" + COMMON_FOLDER + "/" + folderName + "/" + paths.get(effect.toString());
	}

	/**
	 * Returns only a file name, picking the first active flag in the order ENDING_SOUND,
	 * BEGINNING_SOUND, PITCH or SPEED, then TRIM, and falling back to ORIGINAL. For example, TRIM
	 * and SPEED on with both sounds off yields kSoundPathDirac.pcm.
	 */
	public String getCurrentPath() {
		return effects != null ? effects.get(Effect.ENDING_SOUND.toString()) ? paths.get(Effect.ENDING_SOUND.toString()) : 
			effects.get(Effect.BEGINNING_SOUND.toString()) ? paths.get(Effect.BEGINNING_SOUND.toString()) : 
				(effects.get(Effect.PITCH.toString()) || effects.get(Effect.SPEED.toString())) ? paths.get(Effect.PITCH.toString()):
					effects.get(Effect.TRIM.toString()) ? paths.get(Effect.TRIM.toString()) :
						paths.get(Effect.ORIGINAL.toString()) : paths.get(Effect.ORIGINAL.toString());
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes only Record's own fields, in the exact order readFromParcel reads them. Booleans go
	 * out as 1 or 0, with tw before fb, so any new field must sit at the same position in both
	 * methods.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(folderName);
		out.writeDouble(currentDuration);
		out.writeDouble(originalDuration);
		out.writeFloat(offset);
		out.writeFloat(inset);
		out.writeInt(beginningSound);
		out.writeString(beginningSoundName);
		out.writeInt(endingSound);
		out.writeString(endingSoundName);
		out.writeMap(effects);
		out.writeMap(paths);
		out.writeString(status);
		out.writeString(attachType);
		out.writeString(descriptionText);
		out.writeInt(tw ? 1 : 0);
		out.writeInt(fb ? 1 : 0);
		out.writeString(idAttach);
		out.writeString(titleAttach);
		out.writeString(nameAttach);
		out.writeString(streamUrlAttach);
		out.writeString(imageUrlAttach);
		out.writeString(durationAttach);
		out.writeString(permalinkUrlAttach);
		out.writeString(replyUsername);
		out.writeString(replyPostId);	
		out.writeString(replyedFrom);
		out.writeInt(isQuickRecord ? 1 : 0);
		out.writeInt(numberQueue);
	}
	
	
	/**
	 * Turns every non-ORIGINAL flag off, so getCurrentPath falls back to the original file. It
	 * also restores currentDuration from originalDuration and clears offset, inset and both sound
	 * selections. Folder, paths, status and attachment fields are kept.
	 */
	public void resetComponents() {
		effects.put(Effect.PITCH.toString(), false);
		effects.put(Effect.SPEED.toString(), false);
		effects.put(Effect.TRIM.toString(), false);
		effects.put(Effect.ENDING_SOUND.toString(), false);
		effects.put(Effect.BEGINNING_SOUND.toString(), false);
		currentDuration = originalDuration;
		offset = 0;
		inset = 0;
		beginningSound = -1;
		beginningSoundName = "";
		endingSound = -1;
		endingSoundName = "";
	}
	
	/**
	   * Read from parcelable
	   * @param parcel Parcel
	   */
	private void readFromParcel(Parcel parcel) {
		// Reads fields by position in writeToParcel's order; any mismatch misassigns every later
		// value.
		folderName = parcel.readString();
		currentDuration = parcel.readDouble();
		originalDuration = parcel.readDouble();
		offset = parcel.readFloat();
		inset = parcel.readFloat();
		beginningSound = parcel.readInt();
		beginningSoundName = parcel.readString();
		endingSound = parcel.readInt();
		endingSoundName = parcel.readString();
		// readMap adds entries into the maps the field initializers already created, under the
		// same label keys that were written.
		parcel.readMap(effects, Boolean.class.getClassLoader());
		parcel.readMap(paths, String.class.getClassLoader());
		status = parcel.readString();
		attachType = parcel.readString();
		descriptionText = parcel.readString();
		// The flags are read at the position they were written and converted further down, where 1
		// means true and any other value false.
		int temptw = parcel.readInt();
		int tempfb = parcel.readInt();
		idAttach = parcel.readString();
		titleAttach = parcel.readString();
		nameAttach = parcel.readString();
		streamUrlAttach = parcel.readString();
		imageUrlAttach = parcel.readString();
		durationAttach = parcel.readString();
		permalinkUrlAttach = parcel.readString();
		replyUsername = parcel.readString();
		replyPostId = parcel.readString();	
		replyedFrom = parcel.readString();
		int tempisq = parcel.readInt();
		if (temptw == 1)
			tw = true;
		else
			tw = false;
		if (tempfb == 1)
			fb = true;
		else
			fb = false;
		setIsQuickRecord(tempisq == 1? true : false);
		numberQueue = parcel.readInt();
	}

   /**
    * Record (parcelable) CREATOR
    */
   public static final Parcelable.Creator<Record> CREATOR
           = new Parcelable.Creator<Record>() {
       @Override
       public Record createFromParcel(Parcel in) {
           return new Record(in);
       }

       @Override
       public Record[] newArray(int size) {
           // A negative size is clamped to zero so that new Record[size] cannot throw
           // NegativeArraySizeException.
           return new Record[size < 0 ? 0 : size];
       }
   };
   /**
    * Record constructor this is used when reading from parcelable
    * @param parcel Parcel use to read from
    */
	public Record(Parcel parcel) {
		// Field initializers have already created an empty effects and paths. No default paths are
		// inserted here, so paths ends up holding exactly what was written.
		readFromParcel(parcel);
	}
}
