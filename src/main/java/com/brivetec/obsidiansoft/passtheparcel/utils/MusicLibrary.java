/*
 * Process-wide singleton holding two lists: a queue of Task objects handed out one at a time, and
 * the device's music tracks to choose a tune from. The queue is supplied from outside. next walks
 * it in order and wraps round, while shuffle reorders it and restarts from the front. loadTracks
 * needs init to have supplied a Context first. It rebuilds the track list with a built-in default
 * entry at the front, followed by the device's music files.
 */
package com.brivetec.obsidiansoft.passtheparcel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivetec.obsidiansoft.passtheparcel.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;

public class MusicLibrary {
    /**
     * Position of the next task to hand out; next sets it back to 0 after the last task, and
     * shuffle sets it to 0.
     */
    private int queueIndex=0;
    private Context context;
    private ContentResolver resolver;

    private ArrayList<Task> queue;
    private ArrayList<Track> trackList;
    
    private static final MusicLibrary instance = new MusicLibrary();
    
    private MusicLibrary() {}
    
    public static MusicLibrary getInstance() {
        return instance;
    }

    public ArrayList<Task> getQueue() {
        return queue;
    }

    public void init(Context context){
        this.context=context;
    }

    /**
     * Keeps the caller's list object itself, so the caller's later changes show here. queueIndex
     * is not reset.
     */
    public void setQueue(ArrayList<Task> queue) {
        this.queue = queue;
    }

    public ArrayList<Track> getTrackList() {
        return trackList;
    }

    /**
     * Cycles through the queue and wraps round. Example: with 3 tasks, the fourth call resets the
     * index from 3 to 0 and returns the first task again. A missing or empty queue, or an index
     * beyond its size, gives a new blank Task.
     */
    public Task next(){
        Task t;

        if(queue!= null && !queue.isEmpty()) {
            if(queueIndex>=queue.size() && queueIndex != queue.size()) {
                return new Task();
            }else{
                if (queueIndex == queue.size()) queueIndex = 0;
                t = queue.get(queueIndex);
                queueIndex++;
                return t;
            }
        }
        else{
            return new Task();
        }
    }

    public void shuffle(){
        if(queue!= null){
            // The index is reset so the new order is read from its first task.
            Collections.shuffle(queue);
            queueIndex=0;
        }
    }

    public void loadTracks(){
        if(trackList !=null){
            trackList.clear();
            trackList =null;
        }
        // A fresh list on each call, so tracks from an earlier load are never duplicated.
        trackList = new ArrayList<Track>();
        // Entry with id 0 and no URI that stands for the bundled tune. It is always first, so with
        // three device songs the list holds four entries.
        Track t = new Track();
        t.setId(0);
        t.setTitle("Default Music");
        t.setArtist("");
        trackList.add(t);

        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        resolver = context.getContentResolver();
        Cursor lCursor = resolver.query(musicUri,
                null,
                MediaStore.Audio.Media.IS_MUSIC + "!=0",
                null,
                MediaStore.Audio.Media.TITLE + " ASC");
        // With no cursor, or a cursor with no rows, the list keeps just the default entry.
        if(lCursor == null){
            return;
        }
        if (!lCursor.moveToFirst()) {
            lCursor.close();
            return;
        }
        int artistColumn = lCursor.getColumnIndex
                (MediaStore.Audio.Media.ARTIST);
        int titleColumn = lCursor.getColumnIndex
                (MediaStore.Audio.Media.TITLE);
        int albumColumn = lCursor.getColumnIndex
                (MediaStore.Audio.Media.ALBUM);
        int idColumn = lCursor.getColumnIndex
                (MediaStore.Audio.Media._ID);

        do {
            Track track = new Track();
            track.setId(lCursor.getLong(idColumn));
            track.setTitle(lCursor.getString(titleColumn));
            // The playable URI is the audio collection URI with the row id appended; for example,
            // id 42 gives the collection URI followed by "/42".
            track.setUri(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(track.getId())));
            // Artist and album stay null on the Track when the column value is null.
            if(lCursor.getString(artistColumn) != null){
                track.setArtist(lCursor.getString(artistColumn));
            }
            if(lCursor.getString(albumColumn)!= null){
                track.setAlbum(lCursor.getString(albumColumn));
            }
            trackList.add(track);
        }
        while (lCursor.moveToNext());
        lCursor.close();
    }

}
