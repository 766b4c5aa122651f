/*
 * Holds an order as fixed public fields plus an overflow map. set and get use reflection to reach
 * a public field named by the key, and fall back to the content map. An Order built with a body
 * string prints that string as it stands.
 */
package com.qualelio.pay;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Order{
	
	public String id;								
	public String name; 							
	public String brief; 							
	public String amount; 							
	public String seller; 							
	public String signType;							
	public String signValue;		
	public float price;
	
					
	private Map <String,Object>content; 			
	private String body = null;						
	

	public Order(){}

	protected Order(String body){
		this.body = body;
	}

	
	/**
	 * A null or empty key is ignored. getField finds only public fields; an unknown name throws
	 * NoSuchFieldException and the value goes into the map. A wrong type, for example set("price",
	 * "9.99") on the float field, is caught by the last catch and the value is dropped.
	 */
	public void set(String key,Object value){
		if(key==null || key.length()==0){ 
			return; 
		}
		try{
			Field f = getClass().getField(key);
			if(f!=null){ 
				f.set(this, value); 
			}else{
				put(key,value);
			}
		}catch(SecurityException e){
			put(key,value);
		}catch(NoSuchFieldException e){
			put(key,value);
		}
		catch(Exception e){
			
		}
	}
	
	
	/**
	 * Mirrors set: the result is null for an empty key, or for an unknown key when nothing is
	 * stored under it.
	 */
	public Object get(String key){
		if(key==null || key.length()==0){
			return null;
		}
		try{
			Field f = getClass().getField(key);
			if(f!=null){
				return f.get(this);
			}else if(content!=null){
				return content.get(key);
			}
		}catch(SecurityException e){
			if(content!=null){
				return content.get(key);
			}
		}catch(NoSuchFieldException e){
			if(content!=null){
				return content.get(key);
			}
		}
		catch(Exception e){
			
		}
		return null;
	}
	
	
	private void put(String key,Object value){
		if(content==null){
			content = new HashMap<String,Object>();
		}
		content.put(key, value);
	}
	
	
	@Override
	public String toString(){
		if(body!=null){
			return body;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("Id:[" + this.id + "], ");
		sb.append("Name:[" + this.name+"], ");
		sb.append("Brief:[" + this.brief+"], ");
		sb.append("Amount:[" + this.amount+"], ");
		sb.append("Seller:[" + this.seller+"], ");
		
		if(content!=null)
		{
			Iterator<Map.Entry<String, Object>> it = content.entrySet().iterator();
			while(it.hasNext()){
					Map.Entry<String,Object>e = it.next();
					// Extra entries follow the five fixed fields; content is a HashMap, so their
					// order is not fixed.
					sb.append(", " + e.getKey()+":["+e.getValue()+"]");

			}

		}
		
		return sb.toString();
		
	}
}
