/*
 * Loads an iFunction through Loadable, which creates and initialises it from the dataset; execute
 * then calls its function method.
 */
package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

public class Function {
	static public iFunction load(wbDataset initData) throws awdError {
		return (iFunction)Loadable.load(initData);
	}

	static public void execute(wbDataset initData) throws awdError {
		iFunction func = load(initData);
		func.function();
	}
}
