/*
 * Declares the playback controls a video player offers: start from a URL, check whether it is
 * playing, pause, resume, stop, seek and read the current position.
 */
package cn.zalterix.camera.videoview;

import java.io.IOException;

/*************************************************
 * {Descriptions} 视频播放操作类
 *
 *************************************************/

public interface VideoPlayerOperation {

	void playVideo(String url) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

	boolean isPlaying();

	void pausedPlay();

	void resumePlay();

	void stopPlay();

	void seekPosition(int seek);

	int getCurrentPosition();
	
}
