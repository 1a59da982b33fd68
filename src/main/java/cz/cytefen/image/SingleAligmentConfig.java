package cz.cytefen.image;

/**
 * Settings of aligning every input directly against the base file.
 */
public class SingleAligmentConfig extends MultiAligmentConfig {

}
