package hk.m4s.healthRecords.util;

/**
 * 录音及语音通话底层回调接口
 * 
 */
public interface IMediaRecorder
{
	/**
	 * 音频数据回调
	 * 
	 * @param data 数据
	 * @param offset 数据起始位置
	 */
	public abstract void receiveAudioData(byte[] data, int offset);
	
	/**
	 * 录制或播放出错
	 */
	public abstract void onAudioError(int which, String errorMsg);
}
