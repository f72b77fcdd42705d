package com.sun.sql.jdbcspy;

import java.sql.ParameterMetaData;

/**
* A package scope class used to obtain new instances of the Spy implementations of JDBC classes.
*/

class SpyLoader {
	/**
	* Returns a Spy wrapper around the target driver's java.sql.ParameterMetaData.
	* @param realParameterMetaData a java.sql.ParameterMetaData object, obtained through a JDBC driver
	* @param spyLog the Spy logger class for text output
	* @return a SpyParameterMetaData object wrapping the given metadata
	*/
public static ParameterMetaData NewSpyParameterMetaData(ParameterMetaData realParameterMetaData, SpyLogger spyLog) {
      // Each call builds a new wrapper that logs calls on the given metadata through spyLog.
      return new SpyParameterMetaData(realParameterMetaData, spyLog);
   }
}
