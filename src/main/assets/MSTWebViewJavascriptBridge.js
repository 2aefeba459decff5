// The page side of the app's JS bridge (injected by CommonWebViewActivity when a page has loaded).
// XXJS.call(method, args, callback) asks the app through an xxjsapi:// link; the app answers with
// XXJS._handleMessageFromNative('{"type","callbackId","responseData"|"handlerName","data"}').
(function () {
    if (window.XXJS) { return; }
    var callbacks = {};
    var handlers = {};
    var seq = 0;
    function send(url) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        document.documentElement.appendChild(frame);
        setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
    }
    window.XXJS = {
        call: function (method, args, callback) {
            args = args || {};
            if (callback) {
                seq += 1;
                args.callbackId = 'JS_CB_' + seq;
                callbacks[args.callbackId] = callback;
            }
            send('xxjsapi://_?method=' + method + '&args=' + encodeURIComponent(JSON.stringify(args)));
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        _handleMessageFromNative: function (text) {
            var msg = JSON.parse(text);
            if (msg.type === 'jsCallNativeCallback') {
                var cb = callbacks[msg.callbackId];
                if (cb) { cb(msg.responseData); }
            } else if (msg.type === 'nativeCallJs') {
                var h = handlers[msg.handlerName];
                if (h) { h(msg.data); }
            }
        }
    };
})();
