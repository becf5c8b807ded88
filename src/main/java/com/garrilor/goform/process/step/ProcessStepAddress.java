/*
 * A process step that parses each list item as a ProcessAddress and, on top of what
 * ProcessBaseStep reads and writes, carries one integer address group id kept under the JSON key
 * "address_group".
 */
package com.garrilor.goform.process.step;

import com.garrilor.goform.bean.ProcessAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessStepAddress extends ProcessBaseStep<ProcessAddress>{
    
    private static final long serialVersionUID = 3458115753513820913L;

    protected int  siteGroupId;

    public ProcessStepAddress(){
        
    }
    
    public ProcessStepAddress(JSONObject obj){
        super(obj);
        // optInt gives 0 when "address_group" is missing or not numeric, so such a step ends up
        // with group 0.
        siteGroupId = obj.optInt("address_group");
    }
    
    @Override
    public JSONObject toJSON(){
        JSONObject obj = super.toJSON();
        if(obj!=null){
            try {
                obj.put("address_group", siteGroupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    @Override
    public ProcessAddress parseListItem(JSONObject obj) {
       return new ProcessAddress(obj);
    }

    public int getSiteGroupId() {
        return siteGroupId;
    }

    public void setSiteGroupId(int siteGroupId) {
        this.siteGroupId = siteGroupId;
    }

}
