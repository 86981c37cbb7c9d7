// Stand-in for Firebase, the cloud services of a registered project, which are not here.
package com.google.firebase.ktx

object Firebase
