package com.weldario.app.unit.compoment;

import com.weldario.mark.model.entity.BaseDataInfo;

import java.util.ArrayList;

/**
 * Data handed from the launcher to the pages after it: the notebook list it loaded.
 */
public class Storage {

	public static ArrayList<BaseDataInfo> list;
}
