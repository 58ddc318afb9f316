package com.vallania.sdk.flow.components;

/**
 * Abstract base class for view-based components
 */
public abstract class BaseViewComponent extends BaseComponent implements IComponent {

}
