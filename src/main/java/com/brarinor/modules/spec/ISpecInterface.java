/*
 * SpecDetectWhiteFragment casts its host activity to this type to report the chosen temperature
 * type and to start a reading.
 */
package com.brarinor.modules.spec;

/**
 * What the spec pages ask of SpecActivity.
 */
public interface ISpecInterface {

	void switchSpecViewById(int viewId);

	void writeCharacteristic2Device(int type);

	void checkWhiteType(int type);
}
