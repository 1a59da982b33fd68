/*
 * Holds the stacker that StackingTask uses, MeanStacker by default; the setter returns this for
 * chaining.
 */
package cz.cytefen.image;

import cz.cytefen.image.combine.MeanStacker;
import cz.cytefen.image.combine.Stacker;

public class StackingConfig {
	private Stacker stacker = new MeanStacker();
	
	public StackingConfig stacker(Stacker stacker) {
		this.stacker = stacker;
		return this;
	}

	public Stacker getStacker() {
		return stacker;
	}
	
}
