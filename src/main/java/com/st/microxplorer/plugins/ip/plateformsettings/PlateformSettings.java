package com.st.microxplorer.plugins.ip.plateformsettings;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.McuChangeEvents;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.PlatformSettingsCli;
import com.st.microxplorer.plugins.ip.plateformsettings.gui.UIBspDriver;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;
import com.st.microxplorer.plugins.ipmanager.generictreatment.model.ParamManager;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;
import com.st.microxplorer.util.GuiChangeEvents;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * UI plugin to configure the BSP of the middleware
 *
 */
@SuppressWarnings("serial")
public final class PlateformSettings extends IPUIPlugin
        implements CommonComponentProvider, PropertyChangeListener,
        McuChangeEvents, GuiChangeEvents, ActionDoneListener {
    private static final Logger LOGGER = LogManager.getLogger(PlateformSettings.class);
    private ParamManager paramManager;
    private BspModel model;
    private BspController controller;
    /**
     * One view per middleware; every view in this map is also registered as an observer of the
     * model.
     */
    private Map<Middleware,UIBspDriver> views;
    private JPanel mainPanel=null;

    /**
     * Init the plugin
     */
    public PlateformSettings() {
        MxSystem.getMxSystem().addPropertyChangeListener(this);
        this.model = new BspModel();
        this.controller = new BspController(this.model);
        views = new HashMap<Middleware,UIBspDriver>();
        
        // The command-line observer is registered once and never removed.
        this.model.addObserver(new PlatformSettingsCli(this.controller));
    }

    @Override
    public Component getUI() {
        return null;
    }

    @Override
    public void onEnable() {
        paramManager = new ParamManager(ip);
    }
        
    
    @Override
    public void onEnablePlugin() {
        // The flag is set before onEnable runs.
        pluginEnabled = true;
        onEnable();
    }


	@Override
	public Component getCommonComponent(IP ip) {
	    UIBspDriver view = null;
	    try {

	        if ((ip instanceof Middleware) && ip.hasBspDependencyToSet()==true) {
	            Middleware mw = (Middleware) ip;
	            if (views.containsKey(mw)) {
	                // A middleware gets a new view on every request, so the previous one is
	                // unregistered first to keep a single observer per middleware.
	                this.model.removeObserver(views.get(mw));
	            }

	            // The BSP is set back to not configured before the new view is built.
	            this.model.mcuConfigHasChanged(false);	
	            
	            view= new UIBspDriver(this.getParent(), mw,this.controller);
	            // Pinning the minimum size to the preferred size keeps a layout from shrinking the
	            // view below what it needs.
	            view.setMinimumSize(view.getPreferredSize());
	            this.model.addObserver(view);

	            views.put(mw, view);	            
	        }
	    } catch (Exception e) {
	        // Failures are only logged; the caller then gets null, as it does for IPs without a
	        // BSP dependency.
	        LOGGER.error("Cannot get component for IP "+ip.getInstanceName()+": "+e.getMessage());
	    }
		return view;
	}		

    @Override
    public Component getCommonComponentPropertyChangeFirer(IP ip) {
    	return mainPanel;
    }

	@Override
	public ActionDoneListener getActionDoneListener() {
		return this;
	}

	@Override
	public void setSpecificCodeInput() {

	}

	@Override
	public void setConfigurationState() {       
        paramManager.setConfigurationState();
        mState=paramManager.getConfigurationState();
        // A state of "NOT_CONFIGURED" also contains "CONFIGURED", so both generic outcomes become
        // "CONFIGURED" when the BSP is configured; otherwise the generic state is kept as is.
        if ( mState.contains("CONFIGURED") == true ) {
            if (ip.isBspConfigured())
            	mState="CONFIGURED";
        }
        paramManager.setConfigurationState(mState);
	}

    @Override
    public String getCommonComponentState(IP ip) {
    	// For the BSP dependencies, the state should be independant with GenericTreatment in order not to be override
    	
    	String state="NOT_CONFIGURED";

    	// Only the BSP configuration decides this state, whatever the generic treatment reports.
    	if (ip.isBspConfigured())
    		state="CONFIGURED";

        LOGGER.debug( ip.getInstanceName()+" "+state );

    	return state;
    }

    @Override
    public void setSaveData(boolean save, IP ip) {

    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // check who fired the event
    	Object oldObj=event.getOldValue();
    	Object newObj=event.getNewValue();
    	Mcu mcu=MxSystem.getMxMcu();
    	
    	String ipName=null;
        // The IP name comes from the old value, either a plain String or the first element of a
        // non-empty list; any other type leaves it null.
        if ((oldObj instanceof String)) {
            ipName=(String) oldObj;
        }else if ((oldObj instanceof ArrayList<?>)) {
            ArrayList<String> ipNames=(ArrayList<String>) oldObj;
            if (!ipNames.isEmpty())
                ipName=ipNames.get(0);
        }
    	
    	Middleware mw=null;
    	
    	Object source= event.getSource();
    	String property=event.getPropertyName();
        if (source instanceof Mcu) {
        	switch (property) {
        	    case "EventMcuSetIPParameter": 
        	    	/*
        	    	 * When an IP parameter changes, modify the status
        	    	 */
                    if (ipName!=null){
                        mw=getIp(ipName);
                        if (mw!=null)
	                        {
	                            // BSP dependency checking is switched on only for the duration of
	                            // the model update and switched off right after.
	                            mw.checkBspDependency(true);
	                        	this.model.mcuConfigHasChanged(false);
	                            mw.checkBspDependency(false);
	                        }
                    }
            	break;
        	    	
        	    case "EventMcuChangeMode":
            	    /* 
            	     * When an IP is configured or unconfigured, it is necessary
            	     * to set the BSP status into not configured state
            	     */
                    if ( (oldObj instanceof String) ) {
                    	// The old value holds a comma-separated list of instances; names the MCU
                    	// does not know are skipped.
                    	String periphInstance=(String) oldObj;
                    	String[] elements= periphInstance.split(",");
            			//Retrieve each IP changed
                    	if (elements.length > 0) {
                    		for (int i = 0; i < elements.length; i++) {
                    			IP ip = mcu.getIP(elements[i]);
                    			if (ip != null) {
                    				checkIpChange(ip, elements[i]);
                    			}
                    		}
                    	}
                	}
            		// Forcing to set PinoutConfiguration into non configured state
            		// to make sure to redo the configuration step
        		    this.model.mcuConfigHasChanged(false);
            		break;
            		
        	    case "EventMcuPinoutChange":
            	    /*
            	     *  The Pinout Configuration is modified.
            		 * This can impact by:
            		 * - removing a pin used by one or several GPIO Pin Configuration Mode
            		 * - editing a GPIO label  
            		 */

            		/*  The intent here is to identify the pin(s) that have changed.
            		 *  Then identify if a middleware is using it.
            		 *  Then if one of the mode/name/instance has been changed, modify the status.
            		 */
        		    String oldPinConfig="";
        		    String newPinConfig="";
        		    // A value that is not a String is treated as empty, which makes the pin
        		    // comparison a no-op.
        		    if (oldObj instanceof String) oldPinConfig=(String) oldObj;
        		    if (newObj instanceof String) newPinConfig=(String) newObj;
            		checkPinChange(oldPinConfig,newPinConfig);
            		this.model.mcuConfigHasChanged(true);

            		break;
            		
            	case "EventMcuSetPinLabel":
            		/*
            		 * Changing name of pin>GPIO label 
            	     * Pinout Configuration modified
            		 * following an editing pin name
            		 */
            		/*				 
            		 *  If it is GPIO the label has been modified, it is necessary to remove the pin from the BSP GPIO list
            		 *  It is necessary to redo the configuration.
            		 */
        		    this.model.mcuConfigHasChanged(true);

            		break;
            		
        	    case "EventMcuChangePinContext":
            	    /*
            		 * When you select another context, the IP/GPIO mode may change:
            		 * 
            		 *  	In case of GPIO defined in the BSP:
            		 * 		- All is fine since we keep GPIO has context. 
            		 * 
            		 * 		In case of No GPIO:
            		 * 		- The new referenced middleware in say GPIO, 
            		 * 
            		 * 		In case of IP A selected instead of GPIO
            		 * 		- You reference a new middleware using IP A. 
            		 * 		
            		 * 		Conclusion:
            		 * 		Need reset all middleware configurations to redo!!
            		 */
        		    this.model.mcuConfigHasChanged(true);
            		break;

            	case "EventMcuChangeServiceOrMiddleware":
            		/*
            		 * if a middleware or service is deleted, the BSP may be impacted.
	            	 * In this case, we have to check if BSP is still valid.
	            	 * And forcing again to do a new configuration step.
            		 */
            		if ( (oldObj instanceof String) ) {
                    	String periphInstance=(String) oldObj;
                        // The BSP is reset only when the instance is still a middleware on the
                        // current MCU.
                        if (checkMiddleWareChange(periphInstance)==true) {
                            this.model.mcuConfigHasChanged(false);
                        }
                	}
            		break;
            		
            	case "EventMcuContextChange":
            		/* EventMcuChangeMode can enable/disable IP/instances
            		 * then changeContext is called
            		 * So nothing to do when event is raised which is done just before!!
            		 */
            		if ( (oldObj instanceof String) ) {
                    	String periphInstance=(String) oldObj;
            			checkContextChange(periphInstance);
            		}
            		break;
            		
        	    case "EventMcuSetThirdPartyParameter": 
        	    	/*
        	    	 * When a third party parameter changes, modify the status
        	    	 * the same way as for an IP parameter modification
        	    	 */
                    if (ipName!=null) {
                        mw=getIp(ipName);
                        if (mw!=null)
	                        {
	                            mw.checkBspDependency(true);
	                        	this.model.mcuConfigHasChanged(false);
	                            mw.checkBspDependency(false);
	                        }
                    }
            	break;
            	
        	}
        } else if (source instanceof MxSystem) {
        	switch (property) {
                case "EventMxSystemChangeProject":
                    // The plugin registers itself as a common component provider again for each
                    // project.
                    CommonComponent.addProvider("Platform", this);
                    break;

                case "EventMxSystemCloseProject":
                    // The closed project's views must stop observing the model too.
                    for (UIBspDriver view : views.values())
                        this.model.removeObserver(view);
                    views.clear();
                    break;
                    
                case "EventMcuAddThirdParty":{
                    this.model.mcuConfigHasChanged(false);
                }
            	break;

                case "EventMcuRemoveThirdParty":{
            	/*
            	 * When a Middleware Pack is deleted, we have to update each middleware of this pack.
            	 */
                	List<String> removedPackNames= (List<String>) newObj;
                	// Remove middleware package from the model
            	    List<Middleware> removedPackList = this.model.removePacks(removedPackNames);

            	    if (!removedPackList.isEmpty()) {
            	        // A removed middleware must leave both the model observers and the view
            	        // map, or the model would keep updating a view that is no longer shown.
            	        for (Middleware removedMw : removedPackList) {
            	            if (views.containsKey(removedMw)) {
            	                Observer observer = views.get(removedMw);
            	                this.model.removeObserver(observer);
            	                views.remove(removedMw);
            	            }
            	        }
            	    }
            	    // Force the BSP to be set again
        		    this.model.mcuConfigHasChanged(false);
            	}
            	break;
        	}
        }
    }

    @Override
    public boolean isCommonComponentSupported(IP ip) {
        return ip.hasBspDependencyToSet();
    }
    
    /*
     *		PRIVATE METHODS 
     **/

    private boolean checkPinChange(String oldPinConfig, String newPinConfig) {
    	boolean bRes=false;
    	/*
    	 * First check if at least one peripheral/pin has changed
    	 * Then, for having this info, compare the oldvalue with the new
    	 * Then retrive the mode & instance of this pin.
    	 * And retrieve if modification has impact on BSP
    	 */

    	String[] oldValue= oldPinConfig.split(",");
    	String[] newValue= newPinConfig.split(",");
    	
    	int oldValueSize=oldValue.length;
    	int newValueSize=newValue.length;

    	// An empty string still splits into one empty element, so this guard is what stops an
    	// empty old configuration from being treated as a removed pin.
    	if (!oldPinConfig.isEmpty()) {
    	    //Check each configured pins
    		for (int i=0; i < oldValue.length; i++) {
    			//Compare with the new configuration
    			int index=0;
    			String s=oldValue[i];
                for (int j=0;j < newValue.length; j++) {
                	if (s.contentEquals(newValue[j])) break;
                	index++;
                }
    			/*
    			 *  The assumption here is that a mode change will not
    			 *  affect the configuration of an existing pin.
    			 *  For example, changing the mode "SPI1:SPI" to
    			 *  "SPI1:Half-Duplex Master", does not change the
    			 *  pin and pad configuration for MISO and MOSI
    			 *
    			 * In fact, pins are handled per context.
    			 * Hence, if pin(s) are different, most likely the context has changed.
    			 * In this case, the middleware using this pin should be removed.
    			 */

    			String oldIpName="";
    			String oldIpMode="";
    			String oldIpInstance="";

    			String newIpName=null;
    			String newIpMode=null;
    			String newIpInstance=null;

    			//Check if this configuration exists in the new list
    			if (index == newValue.length){
        			//Then this mode has been modified
        			oldIpName=extractIpName(oldValue[i]);
                    oldIpMode=extractIpMode(oldValue[i]);
                    oldIpInstance=extractIpInstance(oldValue[i]);

                    // sizes differ when the context has changed
                    if (oldValueSize==newValueSize) {
                    	newIpName=extractIpName(newValue[i]);
                    	newIpMode=extractIpMode(newValue[i]);
                    	newIpInstance=extractIpInstance(newValue[i]);
                	}
                    bRes=isMiddleWarePinConfigValid(oldIpName,oldIpMode,oldIpInstance,newIpName,newIpMode,newIpInstance);
    			}
    		}
    	}
    	return bRes;
    }

    private boolean checkIpChange(IP ip,String ipInstance) {
    	boolean result=false;

        String ipMode="";
        String ipName= ip.getName();

        List<Mode> ipModes = ip.getModesSet();
        if (ipModes.isEmpty()) {

            // With no mode set, the check runs once with an empty mode name.
            result=isMiddleWareModeConfigValid(ipName,ipMode,ipInstance);
        } else {
        	// Every set mode is checked, but only the result for the last mode is returned.
        	for (Mode mode : ipModes) {
                ipMode=mode.getName();
                result=isMiddleWareModeConfigValid(ipName,ipMode,ipInstance);
            }
        }

        if (ip instanceof Middleware)
            checkMiddleWareChange(ipInstance);

        return result;
    }

    /**
     * True only when the instance still resolves to a Middleware on the current MCU.
     */
    private boolean checkMiddleWareChange(String ipInstance) {
    	 boolean result=false;

    	 Mcu mcu=MxSystem.getMxMcu();
    	 IP ip= mcu.getIP(ipInstance);
    	 if (ip instanceof Middleware) {
    		 result=true;
    	 }
    	 return result;
    }
    
    private boolean checkContextChange(String ipInstance) {
   	 	return false;
   }

    
    
    private boolean isMiddleWarePinConfigValid(String oldIpName,String oldIpMode,
    		String oldIpInstance,String newIpName,String newIpMode,
    		String newIpInstance) {
        int bspIpStatus=-1;
    	Mcu mcu=MxSystem.getMxMcu();
		Middleware mw=null;
    	List<IP> ips = mcu.getListOfIP();
    	for (IP ip:ips) {
            if (!(ip instanceof Middleware)) continue;
            mw=(Middleware) ip;
            bspIpStatus=mw.checkPinForBsp(oldIpName, oldIpMode, oldIpInstance);
            // Status 2 means the pin must leave that middleware's BSP config; the scan stops at
            // the first such middleware, so mw and bspIpStatus below describe it.
            if ( bspIpStatus == 2) {
            	mw.removeIpIntoBspConfig(oldIpName, oldIpMode, oldIpInstance);
            	break;
            }
        }

    	// The reset below happens only when the loop stopped on status 2; with no middleware at
    	// all, mw stays null and the status stays -1, so nothing is reset.
    	return updateMiddlewareStatusUponStatus(mw,oldIpName,oldIpMode,oldIpInstance,bspIpStatus,2);
    }

    private boolean isMiddleWareModeConfigValid(String ipName,String ipMode,String ipInstance) {
        int bspIpStatus=-1;
        /*
         * The assumption is that an ip instance can be found only on one middleware:
         * the first middleware reporting a status for the instance wins.
         */
        Mcu mcu=MxSystem.getMxMcu();
		Middleware mw=null;
    	List<IP> ips = mcu.getListOfIP();
    	for ( IP ip : ips ) {
            if (!(ip instanceof Middleware)) continue;
            mw=(Middleware) ip;
            bspIpStatus=mw.checkModeForBsp(ipName, ipMode, ipInstance);
            // Status 1 keeps the instance and status 0 removes it; either one ends the scan, and
            // only 0 leads to a reset below.
            if (bspIpStatus==1)
            	// Option is that if one middleware uses the ip instance then be flexible!!
            	// Too complex to manage case of several middleware using the same pin
               break;
            else if (bspIpStatus==0) {
               mw.removeModeIntoBspConfig(ipName, ipMode, ipInstance);
               break;
            }
        }

        return updateMiddlewareStatusUponStatus(mw,ipName,ipMode,ipInstance,bspIpStatus,0);
    }

    private boolean updateMiddlewareStatusUponStatus(Middleware middleware,String ipName,String ipMode,String ipInstance,int status,int failingStatus) {
    	boolean result=false;
        // A reset needs a used middleware whose reported status equals the failing one; it clears
        // its BSP dependencies and marks it not configured.
        if (model != null && middleware!=null && middleware.isUsed() && status == failingStatus) {
            this.model.resetMiddlewareBspDependencies(middleware);
            middleware.setConfigured(false);
            result=true;
        }
        return result;
    }
    
    private String extractIpName(String s) {
        // Entries look like "P1:IPX_MODEY", giving instance "P1", name "IPX" and mode "MODEY";
        // without a colon the name falls back to "GPIO".
        String ipName="GPIO"; // Default
        String[] s1= s.split(":" );
        if (s1.length > 1) {
        	String[] s2=s1[1].split("_" );
        	ipName=s2[0];
        }
        return ipName;
    }

    private String extractIpMode(String s) {
        // Only the second underscore field is kept, so "P1:A_B_C" gives mode "B"; with no colon or
        // no underscore the mode falls back to "Input".
        String ipMode="Input"; // Default
        String[] s1= s.split(":" );
        if (s1.length > 1) {
        	String[] s2=s1[1].split("_" );
        	if (s2.length > 1)
        		ipMode=s2[1];
        }
        return ipMode;
    }
    
    private String extractIpInstance(String s) {
    	// The instance is the text before the first colon, or the whole string when there is none.
    	return s.split(":" )[0];
    }
 
    /**
     * Matching is a case-insensitive substring test on instance names, and only middlewares that
     * already have a view can match; when several match, the last in the map's iteration order
     * wins.
     */
    private Middleware getIp(String ipName) {
        Middleware currentIp=null;
    	Set<Middleware> keys=views.keySet();
    	for (Middleware mw :keys) {
    		String name=mw.getInstanceName().toLowerCase();
    		ipName=ipName.toLowerCase();
            if (name.contains(ipName))
                currentIp=mw;
    	}
        return currentIp;
    }


    public static void main(String[] args) {
        Class ipPluginClass=PlateformSettings.class;

        // IP pattern for the middleware to test
        String ipMatch="MIDDLEWARE.*";

        IpPluginManagement.registerViewForDebug(ipPluginClass, ipMatch);

        //Launch the MicroXplorer JFrame
        MicroXplorer.main(args);        
    }

    @Override
	public void done(Object action,Object ip) {
        // Actions for IPs without a view are ignored.
        if (views.containsKey(ip)) {
            views.get(ip).done(action,ip);
        }
	}	
    

    @Override
	public void done(Object action,Object ip,Object component) {
        if (views.containsKey(ip)) {
        	views.get(ip).done(action,ip,component);
        }
	}

}
