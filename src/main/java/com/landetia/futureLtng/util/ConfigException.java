package com.landetia.futureLtng.util;

import org.apache.commons.lang.StringUtils;

/**
 * Configuration exception class. Use this to describe all problems related to configurations. It is IMPORTANT to properly
 * describe your warning at least in most basic level if possible. Do not cut corners to save time here.
 *
 * Here are some samples:
 *  new ConfigException( xxxClass.class, xxx );
 *  new ConfigException( xxxClass.class, "message" );
 *  new ConfigException( xxxClass.class, attribute-xxx, actual-value-xxx, "message" );
 *
 */
public class ConfigException extends Exception {

    /**
     * Any of these fields may be null, and getMessage picks its wording from which ones are set.
     */
    private Class           configType;
    private Object          param;
    private Object          value;
    private String          description;

    /**
     * Create an instance of the class with the attribute info.
     *
     * @param configClass
     */
    public ConfigException( Class configClass ) { this( configClass, null, null, null ); }

    /**
     * A String second argument binds here, as a description, not to the Object param overload.
     */
    public ConfigException( Class configClass, String description ) {
        this( configClass, null, null, description );
    }
    
    public ConfigException( Class configClass, Object param ) {
        this( configClass, param, null, null );
    }

    /**
     * A String third argument binds here, as a description, not as a value.
     */
    public ConfigException( Class configClass, Object param, String description ) {
        this( configClass, param, null, description );
    }
    
    public ConfigException( Class configClass, Object param, Object value ) {
        this( configClass, param, value, null );
    }
    
    public ConfigException( Class configClass, Object param, Object value, String description ) {
        this.configType = configClass;
        this.param = param;
        this.value = value;
        this.description = description;
    }

    @Override
    public String getMessage() {

    		// Without a class, nothing else is reported, not even the description.
    		if( configType == null )    return "Unknown configuration error";

    		// String.valueOf turns null into "null", so null is tested separately. A blank param
    		// also counts as missing, and then the value is never shown.
    		String txt = String.valueOf( param );
    		if( param == null || StringUtils.isBlank( txt ) ) {

    			if( StringUtils.isBlank( description ) )    return String.format( "Unknown error in [Class:%s]", configType );
    			return String.format( "[Class:%s] => %s", configType, description );

    		}

    		// Same rule for the value: null or blank falls back to the param-only wording.
    		txt = String.valueOf( value );
    		if( value == null || StringUtils.isBlank( txt ) ) {
    			
    			if( StringUtils.isBlank( description ) )    return String.format( "[Class:%s//attribute:%s] is incorrectly configured", configType, param );
    			return String.format( "[Class:%s//attribute:%s] => %s", configType, param, description );
    			
    		}

    		if( StringUtils.isBlank( description ) )    return String.format( "[Class:%s//attribute:%s//value:%s] is incorrectly configured", configType, param, value );
    		return String.format( "[Class:%s//attribute:%s//value:%s] => %s", configType, param, value, description );

    }

    public Class    getConfigClass() { return configType; }
    public Object   getParameter() { return param; }
    public Object   getParameterValue() { return value; }
    public String   getDescription() { return description; }

}
