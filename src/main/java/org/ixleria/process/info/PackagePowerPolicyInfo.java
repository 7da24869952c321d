package org.ixleria.process.info;

/**
 * Power policy of one package.
 */
public class PackagePowerPolicyInfo
{
    public String packageName;
}
