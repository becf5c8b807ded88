/*
 * A process step that builds each list item as a ProcessMaterial; all other JSON reading and
 * writing is left to ProcessBaseStep.
 */
package com.garrilor.goform.process.step;

import com.garrilor.goform.bean.ProcessMaterial;

import org.json.JSONObject;

public class ProcessStepMaterial extends ProcessBaseStep<ProcessMaterial>{
    
    private static final long serialVersionUID = 3458115753513820913L;

    public ProcessStepMaterial(){
    }
    
    public ProcessStepMaterial(JSONObject obj){
        super(obj);
    }
    
    @Override
    public ProcessMaterial parseListItem(JSONObject obj) {
        return new ProcessMaterial(obj);
    }

}
