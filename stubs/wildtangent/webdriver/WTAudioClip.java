// Stand-in for the 3D web driver's audio clip: no sound is played. A looping start plays until
// stop(); a one-shot start ends at once.
package wildtangent.webdriver;

public class WTAudioClip extends WTObject
{
	private volatile boolean playing;

	WTAudioClip()
	{
		super(2050);
	}

	public void start()
	{
		playing = false;
	}

	public void start(int loop)
	{
		playing = loop != 0;
	}

	public void start(int first, int loop)
	{
		playing = loop != 0;
	}

	public void stop()
	{
		playing = false;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setVolume(int volume)
	{
	}

	public void setPan(int pan)
	{
	}

	public void setFrequency(int hz)
	{
	}
}
