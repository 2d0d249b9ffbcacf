package com.sap.mobile.lib.sdmconnectivity;

import java.util.Vector;

/**
 * SDM Bundle Request Holder. Any number of request can be aggregated and sent across
 * as a logical component.
 * @deprecated
 *
 */
@Deprecated
public class SDMBundleRequest implements ISDMBundleRequest {

	private Vector<ISDMRequest> requests;
	
	public SDMBundleRequest()
	{
		// Vector is synchronized, so adding and removing from several threads does not corrupt the
		// list.
		this.requests = new Vector<ISDMRequest>();
	}
	
	@Override
	public void addRequest(ISDMRequest request) {
	  this.requests.add(request);

	}

	@Override
	public void clearRequests() {
	  this.requests.clear();

	}

	@Override
	public ISDMRequest[] getRequests() {
	  // Returns a copy; changing the returned array does not change the bundle.
	  ISDMRequest[] val = new ISDMRequest[this.requests.size()];
	  this.requests.toArray(val);
	  
	  return val;
	}

	@Override
	public void removeRequest(ISDMRequest request) {
	  // Removes only the first element equal to the argument; a request added twice stays once.
	  this.requests.remove(request);
	}

}
