/*
 * Stand-in for the runtime-permission helper com.checkpermission.acp (the same API as the
 * AndroidAcp library), which no package registry serves: the permissions of one request.
 */
package com.checkpermission.acp;

public class AcpOptions {

    private final String[] permissions;

    private AcpOptions(Builder builder) {
        this.permissions = builder.permissions.clone();
    }

    public String[] getPermissions() {
        return permissions.clone();
    }

    public static class Builder {

        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(this);
        }
    }
}
