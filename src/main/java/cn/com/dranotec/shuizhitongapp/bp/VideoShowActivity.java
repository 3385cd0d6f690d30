/*
 * Plays one video: once views are bound it sets the header to the "Name" extra, appends the "Code"
 * extra to the application's media URL, and starts streaming with standard playback controls. The
 * back bar only finishes the activity.
 */
package cn.com.dranotec.shuizhitongapp.bp;

import android.app.Activity;
import android.net.Uri;
import android.view.Window;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.dranotec.shuizhitongapp.ApplicationExtension;
import cn.com.dranotec.shuizhitongapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * 视频播放
 */
@EActivity(R.layout.activity_video_show)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class VideoShowActivity extends Activity {

    @App
    ApplicationExtension applicationExtension;

    @ViewById
    TextView txtTitle;
    @ViewById
    VideoView videoView;

    @AfterViews
    void initPage() {
        txtTitle.setText(getIntent().getStringExtra("Name"));

        String lStrCode = getIntent().getStringExtra("Code");
        videoView.setMediaController(new MediaController(this));
        // The code is appended as is, so code "cam01.mp4" gives the media URL followed by
        // cam01.mp4, which MainScreenTest checks.
        videoView.setVideoURI(Uri.parse(applicationExtension.getMediaUrl() + lStrCode));
        videoView.start();
    }

    @Click(R.id.llBack)
    void handleBackClicked() {
        finish();
    }
}
