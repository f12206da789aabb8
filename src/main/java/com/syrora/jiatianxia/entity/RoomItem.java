package com.syrora.jiatianxia.entity;

/**
 * A room entry; the same row as RoomInfoEntity.
 */
public class RoomItem extends RoomInfoEntity {

	private static final long serialVersionUID = 1L;
}
