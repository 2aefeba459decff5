/*
 * Builds the code-to-LoadResource lookup for a Scene. The DEFAULT scene gets four fixed entries
 * from paperChecks, and any other scene gets an empty LoadEntity, whose getMessage then returns
 * null for every code.
 */
package com.pelrirex.xunjia.group;

import com.pelrirex.xunjia.R;

import java.util.HashMap;

public class LoadingConfig {
    public static LoadEntity createEntity(Scene scene) {
        LoadEntity entity = new LoadEntity();
        // Replaces the map that the LoadEntity constructor already created, so each entity starts
        // empty before paperChecks fills it.
        entity.codeEntity = new HashMap<Integer, LoadResource>();
        switch (scene) {
            case DEFAULT:
                paperChecks(entity);
                break;
            default:
                break;
        }
        return entity;
    }


    /**
     * Each code gets its own new LoadResource. put overwrites by key, so reusing a code here would
     * keep only the last resource registered for it.
     */
    private static void paperChecks(LoadEntity entity) {
        LoadResource resource = new LoadResource();
        resource.setErrorText(R.string.load_time_out);
        resource.setImage(R.drawable.hybrid_icon_data_null);
        entity.put(65796, resource);
        LoadResource resource1 = new LoadResource();
        resource1.setErrorText(R.string.load_no_network);
        resource1.setImage(R.drawable.hybrid_icon_data_null);
        entity.put(65793, resource1);
        LoadResource resource2 = new LoadResource();
        // Unlike the other three entries, this text is a literal string rather than a string
        // resource resolved through AppContext.
        resource2.setErrorText("暂无数据");
        resource2.setImage(R.drawable.icon_order_null);
        entity.put(1004, resource2);
        LoadResource resource3 = new LoadResource();
        resource3.setErrorText(R.string.load_system_busy);
        resource3.setImage(R.drawable.purchase_warm_icon);
        entity.put(-1, resource3);
    }
}
