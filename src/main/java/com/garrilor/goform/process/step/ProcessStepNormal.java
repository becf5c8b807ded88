/*
 * A process step that builds each list item as a ProcessNormal; it adds no fields, so all other
 * JSON handling is done by ProcessBaseStep.
 */
package com.garrilor.goform.process.step;

import com.garrilor.goform.bean.ProcessNormal;

import org.json.JSONObject;

public class ProcessStepNormal extends ProcessBaseStep<ProcessNormal>{
    
    private static final long serialVersionUID = 3458115753513820913L;

    public ProcessStepNormal(){
        
    }
    
    public ProcessStepNormal(JSONObject obj){
        super(obj);
    }

    @Override
    public ProcessNormal parseListItem(JSONObject obj) {
       return new ProcessNormal(obj);
    }

}
