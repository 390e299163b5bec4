/*
 * Lists the device's audio files in a searchable list and lets the user preview a clip and pick
 * one row, then opens VideoCallerIdFinishActivity with that row's content URI and tries to make it
 * the default ringtone. onCreate checks external storage, sets up the views and the SongAdapter,
 * and loads rows once storage permission is held, either at once or later through
 * onRequestPermissionsResult. The activity and its inner adapter share the ringtones list, the
 * single mediaPlayer, playingPos and selectedId. Both playingPos and selectedId are row positions
 * in the current ringtones list, not media ids, so a search that rebuilds the list changes which
 * item they point at. The chosen position is also stored in UserPrefs and read back on the next
 * launch.
 */
package com.galnenia.phonecallerfullscreen.RingToneManage.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnenia.phonecallerfullscreen.CommonPlaceOld.UserPrefs;
import com.galnenia.phonecallerfullscreen.R;
import com.galnenia.phonecallerfullscreen.RingToneManage.model.RingToneItem;
import com.galnenia.phonecallerfullscreen.RingToneManage.ringtone.RingToneKeys;
import com.galnenia.phonecallerfullscreen.RingToneManage.ringtone.RingToneQuery;
import com.galnenia.phonecallerfullscreen.RingToneManage.Views.FastScroller;
import com.galnenia.phonecallerfullscreen.RingToneManage.Views.LabelProvider;
import com.galnenia.phonecallerfullscreen.VideoCallerScreen.VideoCallerIdFinishActivity;
import com.galnenia.phonecallerfullscreen.ads.AdConfig;
import com.galnenia.phonecallerfullscreen.ads.EventLogger;
import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RingdroidSelectActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    UserPrefs userPrefs;
    /**
     * Single player shared by every row; the adapter replaces it on each new preview, and it is
     * set to null after a clip completes or a pause while playing.
     */
    MediaPlayer mediaPlayer;
    /**
     * Position of the chosen row as a decimal string, matched against each bound row's position
     * and parsed back to an int when the next button is tapped.
     */
    String selectedId = "";
    ImageView imageButton;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private ArrayList<RingToneItem> ringtones;
    private Context context;
    private FastScroller fastScroller;
    private LinearLayout permissionLayout;
    private Button allowButton;
    /**
     * Row whose play button controls the current player; it starts at 0, so row 0 counts as the
     * current row before anything has played.
     */
    int playingPos = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        // Each non-mounted state ends setup with a dialog whose OK button finishes the activity;
        // the return skips setContentView, so no list is built.
        String externalStorageState = Environment.getExternalStorageState();
        if (externalStorageState.equals(Environment.MEDIA_SHARED)) {
            CharSequence errorMessage = getResources().getText(R.string.sdcard_shared);
            showErrorDialog(errorMessage);
            return;
        } else if (externalStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            CharSequence errorMessage = getResources().getText(R.string.sdcard_readonly);
            showErrorDialog(errorMessage);
            return;
        } else if (!externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            CharSequence errorMessage = getResources().getText(R.string.no_sdcard);
            showErrorDialog(errorMessage);
            return;
        }

        Intent intent = getIntent();

        setContentView(R.layout.media_select);
        userPrefs = new UserPrefs(this);
        FacebookSdk.setApplicationId(AdConfig.facebookAppId);
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Set the AppEventsLogger to activate app
        AppEventsLogger.activateApp(this);
        AdSettings.addTestDevice(AdConfig.testDeviceId);
        EventLogger.logEvent(this,"Fail");
        permissionLayout = (LinearLayout) findViewById(R.id.permission_message_layout);
        allowButton = (Button) findViewById(R.id.button_allow);
        ringtones = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        fastScroller = (FastScroller) findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        ((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(this);
        // A saved value that is empty or a single space falls back to position 0.
        if (userPrefs.getSelectedRingPos().equals("") || userPrefs.getSelectedRingPos().equals(" ")) {
            selectedId = "0";
        } else {
            selectedId = "" + userPrefs.getSelectedRingPos();
        }
        imageButton = (ImageView) findViewById(R.id.imgButtonImage);
        imageButton.setImageResource(R.drawable.ic_next);
        // The adapter constructor creates the shared MediaPlayer, so mediaPlayer is non-null from
        // here on, until a clip finishes or the screen pauses while one plays.
        adapter = new SongAdapter(RingdroidSelectActivity.this, ringtones);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        RingToneQuery.initImageLoader(context);
        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingToneQuery.requestStoragePermission(RingdroidSelectActivity.this, true);
            }
        });

        // When this returns true the rows load now; otherwise the permission panel replaces the
        // list until the grant arrives under request code 45.
        if (RingToneQuery.requestStoragePermission(this, false)) {
            loadRingtones();
        } else {
            fastScroller.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedId != null && !selectedId.equals("")) {
                    // selectedId is parsed as an int here, so it must hold a decimal position.
                    setAsDefaultRingtone(Integer.parseInt(selectedId));
                } else {
                    Toast.makeText(RingdroidSelectActivity.this, "Select Ringtone First...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back presses go only to EventLogger; super is not called, so the default back handling does
     * not run.
     */
    @Override
    public void onBackPressed() {
        EventLogger.logBackPress(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 45:
                // The map is seeded with GRANTED and then overwritten by the reported results, so
                // the check passes unless the result arrays report a denial for this permission.
                // Example: a result of DENIED for READ_EXTERNAL_STORAGE replaces the seed and no
                // rows load.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is interrupted, leaves everything
                // unchanged.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Rows are loaded before the list and scroller are shown again, so they
                        // appear filled.
                        loadRingtones();
                        fastScroller.setVisibility(View.VISIBLE);
                        permissionLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        invalidateOptionsMenu();
                    }
                }
                break;
            case 46:
                Map<String, Integer> perms1 = new HashMap<String, Integer>();

                perms1.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms1.put(permissions[i], grantResults[i]);
                    }

                    if (perms1.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // nothing to do once audio recording is granted
                    }
                }
                break;
            // Reading contacts being granted resumes the pending choice, using the same saved
            // position as the next button.
            case 47:
                Map<String, Integer> perms3 = new HashMap<String, Integer>();
                perms3.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms3.put(permissions[i], grantResults[i]);
                    }
                    if (perms3.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        setAsDefaultRingtone(Integer.parseInt(selectedId));
                    }
                }
                break;
        }
    }

    /**
     * Appends rows without clearing, so the result is the first query's rows followed by the
     * second's, after any rows already in the list.
     */
    private void loadRingtones() {
        ringtones.addAll(RingToneQuery.queryRingtones(getApplicationContext(), true, null));
        ringtones.addAll(RingToneQuery.queryRingtones(getApplicationContext(), false, null));
        // The adapter already holds this same list object; the call mainly triggers a full rebind.
        adapter.setSongs(ringtones);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        switch (requestCode) {
            // Only request code 1 is handled; on RESULT_OK its data is passed back as this
            // activity's result, but the activity is not finished here.
            case 1:
                if (resultCode != RESULT_OK) {
                    return;
                }
                setResult(RESULT_OK, dataIntent);
                return;
        }
    }

    private Uri internalUri(int i) {
        // The row id is parsed as a long and appended to the internal audio URI; for example id
        // "42" gives that URI ending in /42. A non-numeric id throws NumberFormatException.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, Long.parseLong(ringtones.get(i).id));
    }

    private Uri externalUri(int i) {
        // Same as internalUri but against the external audio URI.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(ringtones.get(i).id));
    }

    /**
     * Music rows are sent on with an external-content URI. Ringtone rows and any other kind get an
     * internal-content URI. A position past the list's end, as one saved before audio files were
     * removed, counts as no choice. The method always returns true.
     */
    private boolean setAsDefaultRingtone(int i) {
        if (selectedId != null && !selectedId.equals("") && i < ringtones.size()) {
            // The finish screen is started first; the URI string stored in its extra is parsed
            // back below, so both get the same value.
            Intent intent = new Intent(RingdroidSelectActivity.this, VideoCallerIdFinishActivity.class);
            if (ringtones.get(i).kind.equalsIgnoreCase(RingToneKeys.IS_RINGTONE)) {
                intent.putExtra(RingToneKeys.FILE_NAME, String.valueOf(internalUri(i)));
            } else if (ringtones.get(i).kind.equalsIgnoreCase(RingToneKeys.IS_MUSIC)) {
                intent.putExtra(RingToneKeys.FILE_NAME, String.valueOf(externalUri(i)));
            } else {
                intent.putExtra(RingToneKeys.FILE_NAME, String.valueOf(internalUri(i)));
            }
            startActivity(intent);
            // This writes system settings. On API 23 and above it throws SecurityException unless
            // write-settings access has been granted; the default ringtone then stays as it was.
            try {
                RingtoneManager.setActualDefaultRingtoneUri(RingdroidSelectActivity.this, RingtoneManager.TYPE_RINGTONE, Uri.parse(intent.getStringExtra(RingToneKeys.FILE_NAME)));
                Toast.makeText(RingdroidSelectActivity.this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
            // The activity closes whether or not the settings write succeeded.
            finish();
        } else {
            Toast.makeText(RingdroidSelectActivity.this, "Select Ringtone First...", Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /**
     * Shown for unusable storage; it cannot be dismissed except by OK, which finishes the
     * activity.
     */
    private void showErrorDialog(CharSequence message) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.alert_title_failure))
                .setMessage(message).setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            try {
                // The player is released only while it is playing, and dropped, so the next tap
                // on play builds a new one.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each change rebuilds the list from scratch with the query text as filter; playingPos and
        // selectedId keep their numbers, so they now refer to whatever sits at those positions in
        // the filtered list.
        ringtones.clear();
        ringtones.addAll(RingToneQuery.queryRingtones(getApplicationContext(), true, s));
        ringtones.addAll(RingToneQuery.queryRingtones(getApplicationContext(), false, s));
        adapter.setSongs(ringtones);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Binds the shared ringtones list to rows and drives preview playback and selection through
     * the outer activity's fields.
     */
    public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> implements LabelProvider {
        private RingdroidSelectActivity activity;
        private ArrayList<RingToneItem> songs;
        Context context;

        public SongAdapter(RingdroidSelectActivity ringtoneSelectActivity, ArrayList<RingToneItem> ringtones) {
            this.activity = ringtoneSelectActivity;
            // Holds the activity's own list, so clearing or refilling ringtones changes what this
            // adapter shows once it is notified.
            this.songs = ringtones;
            this.context = this.activity.getApplicationContext();
            mediaPlayer = new MediaPlayer();
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs, parent, false));
        }

        @Override
        public void onBindViewHolder(final SongViewHolder holder, final int position) {
            // Both branches hide the banner container, so no row shows it.
            if(position % 9 ==0) {
                holder.bannerContainer.setVisibility(View.GONE);
            }else {
                holder.bannerContainer.setVisibility(View.GONE);
            }

            try {
                // The stored duration is read as milliseconds and divided to whole seconds, for
                // example "30500" becomes 30. A non-numeric value is caught and the view keeps any
                // text from its previous binding.
                holder.durationText.setText(RingToneQuery.formatDuration(activity.getApplicationContext(), Integer.parseInt(songs.get(position).duration) / 1000));

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.nameText.setText(songs.get(position).title);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The play icon is reset first because views are recycled; only the row at playingPos
            // can show the pause icon, and only while the player is playing.
            holder.playButton.setImageResource(R.drawable.img_play);
            if (playingPos == position) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        holder.playButton.setImageResource(R.drawable.img_pos);
                    } else {
                        holder.playButton.setImageResource(R.drawable.img_play);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The check mark is reset first for the same recycling reason, then set only on the
            // row whose position equals selectedId.
            holder.selectionButton.setImageResource(R.drawable.img_unselected);
            if (selectedId != null || !selectedId.equals("")) {
                if (selectedId.equals(position + "")) {
                    holder.selectionButton.setImageResource(R.drawable.img_selected);
                } else {
                    holder.selectionButton.setImageResource(R.drawable.img_unselected);
                }
            }
            // position is captured at bind time; notifyDataSetChanged calls below rebind rows so
            // the captured values stay current.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tapping the current row pauses a playing clip. Otherwise it releases the
                        // old player and starts the clip again from the beginning with a fresh
                        // one, not resuming. On first launch, tapping row 0 takes this branch
                        // because playingPos starts at 0.
                        if (playingPos == position) {
                            // mediaPlayer is null once a clip has finished or the screen paused.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                                updatePlayIcon(holder.playButton);
                            } else {
                                // The paused player is released before a new one replaces it.
                                try {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.release();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setAudioStreamType(3);
                                mediaPlayer.setDataSource(songs.get(position).path);
                                playingPos = position;
                                // prepare is synchronous; a bad path or unreadable file throws
                                // here, is caught by the outer handler, and the icon is left
                                // unchanged.
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                updatePlayIcon(holder.playButton);
                                // On completion the icon is reset, the player is released and
                                // dropped, and playingPos goes back to 0.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // holder is the one bound when play was tapped; if it has
                                        // been recycled to another row by then, that view gets the
                                        // play icon instead.
                                        holder.playButton.setImageResource(R.drawable.img_play);
                                        holder.playButton.setContentDescription(getResources().getText(R.string.play));
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                        playingPos = 0;
                                    }
                                });
                            }
                        } else {
                            // Tapping another row pauses the current clip and releases its player
                            // before a new player replaces it.
                            try {
                                // Any failure while stopping the old player is caught so the new
                                // clip still starts.
                                if (mediaPlayer.isPlaying()) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.pause();
                                        updatePlayIcon(holder.playButton);
                                    }
                                }
                                mediaPlayer.release();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(3);
                            mediaPlayer.setDataSource(songs.get(position).path);
                            playingPos = position;
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            // A full rebind moves the pause icon: the old row goes back to play
                            // and the new row, now at playingPos, shows pause.
                            notifyDataSetChanged();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    holder.playButton.setImageResource(R.drawable.img_play);
                                    holder.playButton.setContentDescription(getResources().getText(R.string.play));
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    playingPos = 0;
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            holder.selectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Selection only records the position in memory and in UserPrefs; the
                        // ringtone is applied later from the next button.
                        selectedId = "" + position;
                        userPrefs.setSelectedRingPos("" + position);
                        // Rebinding moves the check mark from the old row to the new one.
                        notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (songs == null) ? 0 : songs.size();
        }

        @Override
        public String getLabel(int position) {
            try {
                return String.valueOf(songs.get(position).title.charAt(0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "-";
        }

        /**
         * Replaces the list reference and redraws every row; no per-item change events are sent.
         */
        public void setSongs(ArrayList<RingToneItem> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }

        /**
         * Expects mediaPlayer to be non-null; sets both the icon and the spoken description to
         * match the player's current state.
         */
        private void updatePlayIcon(ImageView playButton) {
            if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.img_pos);
                playButton.setContentDescription(getResources().getText(R.string.stop));
            } else {
                playButton.setImageResource(R.drawable.img_play);
                playButton.setContentDescription(getResources().getText(R.string.play));
            }
        }

        /**
         * Looks up each row's child views once so binding does no further findViewById calls.
         */
        public class SongViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private TextView durationText;
            private FrameLayout bannerContainer;
            private RelativeLayout itemLayout;
            private ImageView playButton;
            private ImageView selectionButton;

            public SongViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.song_name);
                durationText = (TextView) itemView.findViewById(R.id.song_duration);
                bannerContainer = (FrameLayout) itemView.findViewById(R.id.NativeBannerContainer);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.gridViewItemLayout);
                playButton = (ImageView) itemView.findViewById(R.id.imgPlay);
                selectionButton = (ImageView) itemView.findViewById(R.id.imgSelection);
            }
        }
    }
}
