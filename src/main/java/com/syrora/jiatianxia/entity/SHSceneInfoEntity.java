package com.syrora.jiatianxia.entity;

/**
 * The scene of a quick entry (SHQuickEntity.sceneEntity): the same scene_name/scene_value row as
 * SceneInfo, which it extends.
 */
public class SHSceneInfoEntity extends SceneInfo {

	private static final long serialVersionUID = 1L;
}
