/*
 * Maps a marketplace id and an endpoint kind to a URL. The id gives a region name from
 * MarketplaceRegistry, the name selects a RegionEndpoints constant, and the kind picks that
 * constant's primary, secondary or beta URL.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.settings.Endpoint;

public class EndpointResolver {

	/**
	 * Each resolver builds its own registry, and the field is public, so it can be replaced or
	 * edited.
	 */
	public MarketplaceRegistry registry;
	
	public EndpointResolver(){
		this.registry = new MarketplaceRegistry();
	}
	
    public String resolveEndpoint(String obfuscatedMarketplaceId,
    		Endpoint endpointType) {

    	// Null or empty arguments raise IllegalArgumentException. An unknown id raises
    	// IllegalStateException instead.
    	if (obfuscatedMarketplaceId == null || obfuscatedMarketplaceId.isEmpty()){
    		throw new IllegalArgumentException("obfuscatedMarketplaceId cannot be null.");
    	}
    	if(endpointType == null){
    		throw new IllegalArgumentException("endpointType cannot be null.");
    	}
    	String region;
    	if((region = this.registry.regionsByMarketplace.get(obfuscatedMarketplaceId)) != null){
    		// valueOf needs the registry value to spell a constant name exactly; otherwise it
    		// throws IllegalArgumentException.
    		RegionEndpoints regionEndpoints = RegionEndpoints.valueOf(region);
    		String endpoint;
    		switch(endpointType){
    			case primary: endpoint = regionEndpoints.primaryUrl; break;
    			case secondary: endpoint = regionEndpoints.secondaryUrl; break;
    			case beta: endpoint = regionEndpoints.betaUrl; break;
    			// Reached only for Endpoint constants other than these three.
    			default: throw new IllegalArgumentException(String.format("%s is not a supported endpoint.", endpointType.name()));
    		}
    		return endpoint;
    	}
    	else{
    		throw new IllegalStateException("obfuscatedMarketplaceId is not supported.");
    	}
    }
    
    public static enum RegionEndpoints {
    	
    	/**
    	 * Arguments follow the constructor order primary, secondary, beta. All four constants
    	 * share one beta URL.
    	 */
    	NA("primary.na.example/api",
    			"secondary.na.example/api",
    			"beta.internal.example/api"),
    	
    	EU("primary.eu.example/api",
    			"secondary.eu.example/api",
    			"beta.internal.example/api"),
    	
    	FE("primary.fe.example/api",
    			"secondary.fe.example/api",
    			"beta.internal.example/api"),
    	
    	CN("primary.china.example/api",
    			"secondary.china.example/api",
    			"beta.internal.example/api");
    	
    	
    	RegionEndpoints(String primaryUrl, String secondaryUrl, String betaUrl){
    		this.primaryUrl = primaryUrl;
    		this.secondaryUrl = secondaryUrl;
    		this.betaUrl = betaUrl;
    	}
    	
    	public String primaryUrl;
    	public String secondaryUrl;
    	public String betaUrl;
    }
    
}
