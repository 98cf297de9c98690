/*
 * Holds one JSON object field, created empty for each instance.
 */
package com.talvifen.media.users.analysis.behavior;

import org.json.JSONObject;

public class BehaviorDefine {

	JSONObject jsonObj = new JSONObject();

}
