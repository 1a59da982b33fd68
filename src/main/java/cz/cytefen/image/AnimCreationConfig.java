package cz.cytefen.image;

public class AnimCreationConfig {
	/** Milliseconds each frame is shown */
	private int delay = 500;
	
	/**
	 * Returns this so settings chain; the GIF keeps whole hundredths, so 505 ms gives 50.
	 */
	public AnimCreationConfig delay(int delay) {
		this.delay = delay;
		return this;
	}

	public int getDelay() {
		return delay;
	}
	
}
