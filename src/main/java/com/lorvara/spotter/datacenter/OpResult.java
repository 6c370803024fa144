/*
 * Reply holding an operation code and a count, read under the JSON keys op and num.
 */
package com.lorvara.spotter.datacenter;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;

public class OpResult extends JsonModel {

	@JsonKey(key = "op")
	int op;
	@JsonKey(key = "num")
	int num;
	
	public int getOp() {
		return op;
	}
	
	public int getNum() {
		return num;
	}
}
