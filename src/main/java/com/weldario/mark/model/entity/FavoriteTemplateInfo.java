package com.weldario.mark.model.entity;

import com.weldario.mark.common.entity.TemplateInfo;

/**
 * A template in the favourites list; it has a template's fields and JSON keys.
 */
public class FavoriteTemplateInfo extends TemplateInfo {
}
