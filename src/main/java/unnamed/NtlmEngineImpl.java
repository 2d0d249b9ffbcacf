/*
 * Adapts NtlmMessageBuilder to HttpClient's NTLMEngine interface. Both methods call
 * buildType3Message: a null challenge makes it produce the initial type 1 message, and a type 2
 * challenge makes it produce the NTLMv2 type 3 response. Any failure is logged at debug level and
 * rethrown as NTLMEngineException.
 */
package unnamed;

import android.util.Log;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class NtlmEngineImpl implements NTLMEngine {
	
	/**
	 * One builder per engine; each call reallocates its buffer and resets its write position.
	 */
	private NtlmMessageBuilder engine = null;
	
	public NtlmEngineImpl() {
		engine = new NtlmMessageBuilder();
	}
	
	public String generateType1Msg(String target, String workstation) throws NTLMEngineException {
		String type1Msg = null;
		
		try {
			type1Msg = engine.buildType3Message(null, null, null, workstation, target);
		} catch (Exception ex) {
			Log.d("Authentication", ex.toString());			
			throw new NTLMEngineException(ex.toString(), ex);
		}
		
		return type1Msg;
	}

	public String generateType3Msg(String username, String password, String domain, String workstation, String challenge) throws NTLMEngineException {
		String type3Msg = null;
		
		try {
			type3Msg = engine.buildType3Message(challenge, username, password, workstation, domain);
		} catch (Exception ex) {
			Log.d("Authentication", ex.toString());
			throw new NTLMEngineException(ex.toString(), ex);
		}
		
		return type3Msg;
	}
}
