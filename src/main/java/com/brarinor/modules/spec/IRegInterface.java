/*
 * A callback contract whose one method, reScan4Device, is implemented by whoever can start a new
 * device scan.
 */
package com.brarinor.modules.spec;

public interface IRegInterface {

	void reScan4Device();
}
