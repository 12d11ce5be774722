/*
 * Holds a success flag, a message and a payload, and turns them into JSON with the shared Gson
 * from JsonTools; where success and message go depends on the payload's type.
 */
package com.mideren.framework.bean;

import com.google.gson.Gson;
import com.mideren.framework.utils.BeanTools;
import com.mideren.framework.utils.JsonTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String success ;
	private String message ;
	private Object data;
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	public String toJson(){
		Gson json = JsonTools.getGson();
		String retJson = null;
		if(this.data != null){
			// A map payload gets success and message put straight into it, so the caller's map is
			// changed.
			if(this.data instanceof Map)
			{
				Map temp = (Map) this.data;
				if(this.success != null )
					temp.put("success", this.success);
				if(this.message != null)
					temp.put("message", this.message);
				retJson = json.toJson(temp); 
			}
			else if(this.data instanceof List)
			{
				// A list payload gets one extra map appended only when success or message is set;
				// a two-row list with success "true" serialises as three elements.
				Map temp = new HashMap();
				if(this.success != null )
					temp.put("success", this.success);
				if(this.message != null)
					temp.put("message", this.message);
				List list  = (List) this.data;
				if(temp.size() > 0)
					list.add(temp);
				retJson = json.toJson(list);
			}
			else
			{
				// Other payloads go through BeanTools.beanToMap with the names Total and Rows,
				// then take success and message.
				String [] paramName = {"Total" , "Rows"};
				Map temp = BeanTools.beanToMap(this.data,paramName);
				if(this.success != null )
					temp.put("success", this.success);
				if(this.message != null)
					temp.put("message", this.message);
				retJson = json.toJson(temp);
			}
		}
		else
			retJson = json.toJson(this);
		
		return retJson; 
		
	}
	public String getSuccess() {
		return success;
	}
	public void setSuccess(String success) {
		this.success = success;
	}
}
