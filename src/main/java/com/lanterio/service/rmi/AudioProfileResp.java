/*
 * Holds one audio profile's settings as plain mutable values: a name, an audio source, mic and
 * playback gain defaults with their units, a group of echo-related integers and one float
 * threshold. The constructor fills every field with an empty string or zero, so a fresh instance
 * logs without any "null". toString renders all fields as name:value pairs joined by semicolons.
 * Getters and setters only read and replace single fields, and none of them validates, bounds or
 * converts a value.
 */
package com.lanterio.service.rmi;

public class AudioProfileResp
{
	/**
	 * Starts as an empty string rather than null. A setter call with null is stored as given and
	 * then prints as "null" in toString.
	 */
	private String audioProfileName;
	private int audioSource;
	private int micGainDefault;
	private int micGainUnit;
	private int playbackGainDefault;
	private int playbackGainUnit;
	private int echoCancelInitStatus;
	private int ecDelay;
	private int ecTailLen;
	private int echolimiter;
	private int elForce;
	private int elSustain;
	/**
	 * The only float field. StringBuilder prints it in Java float form, so the default appears as
	 * "0.0" while the int fields show "0".
	 */
	private float	elThres;

	public AudioProfileResp()
	{
		audioProfileName = "";
		audioSource = 0;
		micGainDefault = 0;
		micGainUnit = 0;
		playbackGainDefault = 0;
		playbackGainUnit = 0;
		echoCancelInitStatus = 0;
		ecDelay = 0;			
		ecTailLen = 0;			
		echolimiter = 0;		
		elForce = 0;				
		elSustain = 0;			
		elThres = 0f;			
	}

	@Override 
	public java.lang.String toString() 
	{
		// The append order fixes the log layout. A default instance yields
		// "audioProfileName:;audioSource:0;micGainDefault:0;..." and ends in ";elThres:0.0", with
		// no trailing separator.
		StringBuilder sb = new StringBuilder();
		sb.append("audioProfileName:").append(audioProfileName);
		sb.append(";audioSource:").append(audioSource);
		sb.append(";micGainDefault:").append(micGainDefault);
		sb.append(";micGainUnit:").append(micGainUnit);
		sb.append(";playbackGainDefault:").append(playbackGainDefault);
		sb.append(";playbackGainUnit:").append(playbackGainUnit);
		sb.append(";echoCancelInitStatus:").append(echoCancelInitStatus);
		sb.append(";ecDelay:").append(ecDelay);
		sb.append(";ecTailLen:").append(ecTailLen);
		sb.append(";echolimiter:").append(echolimiter);
		sb.append(";elForce:").append(elForce);
		sb.append(";elSustain:").append(elSustain);
		sb.append(";elThres:").append(elThres);
		
		return sb.toString();
	}

	public String getAudioProfileName() {
		return audioProfileName;
	}


	public void setAudioProfileName(String audioProfileName) {
		this.audioProfileName = audioProfileName;
	}


	public int getAudioSource() {
		return audioSource;
	}


	public void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}


	public int getMicGainDefault() {
		return micGainDefault;
	}


	public void setMicGainDefault(int micGainDefault) {
		this.micGainDefault = micGainDefault;
	}


	public int getMicGainUnit() {
		return micGainUnit;
	}


	public void setMicGainUnit(int micGainUnit) {
		this.micGainUnit = micGainUnit;
	}


	public int getPlaybackGainDefault() {
		return playbackGainDefault;
	}


	public void setPlaybackGainDefault(int playbackGainDefault) {
		this.playbackGainDefault = playbackGainDefault;
	}


	public int getEchoCancelInitStatus() {
		return echoCancelInitStatus;
	}


	public void setEchoCancelInitStatus(int echoCancelInitStatus) {
		this.echoCancelInitStatus = echoCancelInitStatus;
	}


	public int getEcDelay() {
		return ecDelay;
	}


	public void setEcDelay(int ecDelay) {
		this.ecDelay = ecDelay;
	}


	public int getEcTailLen() {
		return ecTailLen;
	}


	public void setEcTailLen(int ecTailLen) {
		this.ecTailLen = ecTailLen;
	}


	public int getEcholimiter() {
		return echolimiter;
	}


	public void setEcholimiter(int echolimiter) {
		this.echolimiter = echolimiter;
	}


	public int getElForce() {
		return elForce;
	}


	public void setElForce(int elForce) {
		this.elForce = elForce;
	}


	public int getElSustain() {
		return elSustain;
	}


	public void setElSustain(int elSustain) {
		this.elSustain = elSustain;
	}


	public float getElThres() {
		return elThres;
	}


	public void setElThres(float elThres) {
		this.elThres = elThres;
	}

	/**
	 * These playback gain unit accessors sit apart from the other playback gain pair, but they
	 * read and write a plain int field in the same way.
	 */
	public int getPlaybackGainUnit() {
		return playbackGainUnit;
	}

	public void setPlaybackGainUnit(int playbackGainUnit) {
		this.playbackGainUnit = playbackGainUnit;
	}	
}
