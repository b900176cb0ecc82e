package dba.editpack;

// SKELETON
public class IPathInfo {
}
