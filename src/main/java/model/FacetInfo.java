package model;

/**
 * A trusted facet of the app; uaf/handler's processors make one and read no field of it.
 */
public class FacetInfo {
}
