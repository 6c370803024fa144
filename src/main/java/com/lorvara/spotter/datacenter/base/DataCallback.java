package com.lorvara.spotter.datacenter.base;

/**
 * Receives the stages of one data request of the given type: started, answered with the parsed
 * data and the request's parameters, or failed.
 */
public interface DataCallback {
	void onDataLoading(int type);

	void onDataLoadSucess(int type, Object data, Object append);

	void onDataLoadFailure(int type);
}
