package com.galvovik.advantage;

import com.galvovik.advantage.util.ENUM;

/**
 * The event handler of the Core class implements the EventHandler interface and can be registered
 * to negotiate with the Core class.
 *
 */
public interface EventHandler {

	/**
	 * On a adLoaded Event the adLoaded Method is executed. The adLoaded Method can retrieve the 
	 * adStatus (success,bad Request,no ad available, server error,no internet)
	 *  
	 */
	public void adLoaded(ENUM.LOADING_STATUS status);
	
	/**
	 * On a adNotify Event the adNotify Method is executed. The adNotify Method can 
	 * be used to hand over the simple MRAID object.
	 *  
	 */
	public void adNotify(Object mraidObject);
	
	/**
	 * On a adExpanded Event the adExpanded Method is executed.
	 *  
	 */
	public void adExpanded();
	
	/**
	 * On a adResized Event the adResized Method is executed.
	 *  
	 */
	public void adResized();
	
	/**
	 * On a adError Event the adError Method with a error Text is executed.
	 *  
	 */
	public void adError(String errorText);
	
	/**
	 * On a adClosed Event the adClosed Method is executed.
	 *  
	 */	
	public void adClosed();
	
	
	
}
