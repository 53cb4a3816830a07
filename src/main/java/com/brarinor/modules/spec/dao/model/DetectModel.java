/*
 * A plain data holder for one DETECT row. Every field is nullable, so a NULL column round-trips as
 * null. DetectDao creates it with the no-argument constructor and fills and reads it through the
 * accessors.
 */
package com.brarinor.modules.spec.dao.model;

import java.util.Date;

/**
 * One reading. detectType 23 = water, 24 = white; partType 17 face, 18 eye, 19 hand, 20 neck;
 * nurserType 21 pre, 22 post (water) or 10 rated, 11 other (white).
 */
public class DetectModel {

	/**
	 * null until the entity is inserted; DetectDao.updateKeyAfterInsert then sets it to the new
	 * row id.
	 */
	private Long id;
	private Integer detectType;
	private Double detectValue;
	/**
	 * Persisted as epoch milliseconds, and the history query filters on this column.
	 */
	private Date insertTime;
	private Integer nurserType;
	private Integer partType;
	/**
	 * Filled by the temperature screen with the signed-in uid, or else the device MAC, or else
	 * "-1".
	 */
	private String userId;

	/**
	 * readEntity calls this constructor and then fills every field through the setters.
	 */
	public DetectModel() {
	}

	/**
	 * The arguments follow the table's column order.
	 */
	public DetectModel(Long id, Integer detectType, Double detectValue, Date insertTime,
			Integer nurserType, Integer partType, String userId) {
		this.id = id;
		this.detectType = detectType;
		this.detectValue = detectValue;
		this.insertTime = insertTime;
		this.nurserType = nurserType;
		this.partType = partType;
		this.userId = userId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getDetectType() {
		return detectType;
	}

	public void setDetectType(Integer detectType) {
		this.detectType = detectType;
	}

	public Double getDetectValue() {
		return detectValue;
	}

	public void setDetectValue(Double detectValue) {
		this.detectValue = detectValue;
	}

	public Date getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}

	public Integer getNurserType() {
		return nurserType;
	}

	public void setNurserType(Integer nurserType) {
		this.nurserType = nurserType;
	}

	public Integer getPartType() {
		return partType;
	}

	public void setPartType(Integer partType) {
		this.partType = partType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
