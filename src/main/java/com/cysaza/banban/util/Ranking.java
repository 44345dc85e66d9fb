/*
 * Passes the path given at construction to a Request's execute and relays the outcome to an
 * ICallBack. With a null callback, both success and failure are dropped.
 */
package com.cysaza.banban.util;

public class Ranking {
	
	private String path;
	
	public Ranking(String path){
		this.path=path;
	}

	public void list(final ICallBack call) {
		Request request = new Request() {
			@Override
			public void onSuccess(String responseBody) {
				if(call!=null)
					call.onSuccess(responseBody);
				else
					onFailure("发送失败!");
			}

			@Override
			public void onFailure(String exceptionMsg) {
				if(call!=null)
					call.onFailure(exceptionMsg);
			}
		};
		request.execute(path);	
	}
}
